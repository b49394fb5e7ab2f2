// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.StubServer.JSON;
import static stubserver.StubServer.error;

/**
 * Fees and online payment of the student: the payment summary, the fees schedule, invoices for
 * what is due and the receipt after the gateway's success. Dues and remaining fees are computed
 * from the course subscriptions (committed fees), their instalments and the payments recorded
 * against them (data/payment.json). A payment is either cleared or a pending post-dated cheque.
 * Invoices are also made (student and public user) for a paid lecture (LmsRoutes' lmsLectures;
 * paying adds the lmsSubscriptions row), for the public user's course registration
 * (openLmsRegistrations; paying makes it "Active") and for an admission's remaining fee (the
 * users' admissions of SessionRoutes; paying clears it).
 */
public class PaymentRoutes implements StubServer.Routes {

    static final String UNPAID_EMI = "Unpaid (EMI)";
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StubServer s) {
        bodiless(s, "/eis/rest/student/paymentSummary", r -> paymentSummary(s, r));
        bodiless(s, "/eis/rest/student/viewScheduleReport", r -> scheduleReport(s, r));
        s.route("POST", "/eis/rest/student/createInstInvoiceOrderStud", r -> createInvoice(s, r));
        s.route("POST", "/eis/rest/student/invPostPaymentHandler", r -> postPayment(s, r));
        s.route("POST", "/openlms/open_lms/createInstInvoiceOrderStud", r -> createInvoice(s, r));
        s.route("POST", "/openlms/open_lms/invPostPaymentHandler", r -> postPayment(s, r));
    }

    /**
     * A POST the app sends without parameters: HttpUtil never sets the method, and the JVM's
     * connection (unlike Android's) turns it into a POST only when a body is written.
     */
    static void bodiless(StubServer s, String path, StubServer.Handler h) {
        s.route("POST", path, h);
        s.route("GET", path, h);
    }

    // ---- summary and schedule --------------------------------------------------------------

    /** StudPaymentSummryDto: the next unpaid instalment, committed and remaining fees, extra rows. */
    private static Object paymentSummary(StubServer s, Req r) {
        int userId = r.userId();
        ObjectNode o = JSON.createObjectNode();
        o.put("course_wise_emi", courseWiseEmi(s, r.instId()));
        for (ObjectNode i : installments(s, userId)) {
            if (UNPAID_EMI.equals(status(s, i))) {
                o.put("nextInstallmentId", i.path("installmentId").asInt());
                o.put("nextInstallAmt", unpaid(s, i));
                o.put("nextInstallDate", dmy(i.path("date").asText()));
                break;
            }
        }
        double committed = committed(s, userId);
        double remaining = remaining(s, userId);
        double pending = 0;
        for (ObjectNode i : installments(s, userId)) {
            pending += paid(s, i, false);
        }
        o.put("committedFees", committed);
        // What is still to be paid: an uncleared cheque's amount is not asked for again (as in createInvoice).
        o.put("remainFees", remaining - pending);
        ArrayNode beans = o.putArray("parameterValueBeans");
        beans.addObject().put("id", "Paid Fees").put("value", amount(committed - remaining));
        if (pending > 0) {
            beans.addObject().put("id", "Uncleared Cheques").put("value", amount(pending));
        }
        return o;
    }

    /** RestFeesScheduleReportDTO of the logged-in student. */
    private static Object scheduleReport(StubServer s, Req r) {
        ObjectNode u = r.user();
        int userId = u.path("userId").asInt();
        ObjectNode account = s.find("feeAccounts", "userId", userId);
        if (account == null) {
            return error("Fees schedule not found");
        }
        ObjectNode o = JSON.createObjectNode();
        String name = u.path("name").asText();
        int space = name.indexOf(' ');
        o.putObject("studentDetails")
                .put("firstName", space < 0 ? name : name.substring(0, space))
                .put("lastName", space < 0 ? "" : name.substring(space + 1));
        o.putObject("student")
                .put("regNo", u.path("regNo").asText())
                .put("regDate", StubServer.millis(account.path("regDate").asText(null)))
                .put("isEmiPayment", account.path("isEmiPayment").asBoolean())
                .put("committedFee", committed(s, userId))
                .put("remainingFee", remaining(s, userId));
        o.putObject("contact")
                .put("ralationWith", u.path("relationWith").asText())
                .put("contactPerson", account.path("guardianName").asText())
                .put("contactPersonNo", account.path("guardianMobile").asText());
        List<String> batchNames = new ArrayList<>();
        for (JsonNode id : u.path("batchIds")) {
            ObjectNode b = s.find("batches", "batchId", id.asInt());
            if (b != null) {
                batchNames.add(b.path("batchName").asText());
            }
        }
        o.put("batches", String.join(", ", batchNames));
        o.put("configcourse_wise_emi", courseWiseEmi(s, r.instId()));
        ArrayNode subCourses = o.putArray("subCourses");
        double discount = 0;
        for (ObjectNode sub : s.where("courseSubscriptions", "userId", userId)) {
            double cleared = 0;
            for (ObjectNode i : s.where("feeInstallments", "courseSubscriptionId", sub.path("courseSubscriptionId").asInt())) {
                cleared += paid(s, i, true);
            }
            subCourses.addObject()
                    .put("courseSubscriptionId", sub.path("courseSubscriptionId").asInt())
                    .<ObjectNode>set("course", sub.get("course").deepCopy())
                    .put("grossFees", sub.path("grossFees").asDouble())
                    .put("committedFees", sub.path("committedFees").asDouble())
                    .put("remainingFees", sub.path("committedFees").asDouble() - cleared);
            discount += sub.path("grossFees").asDouble() - sub.path("committedFees").asDouble();
        }
        o.put("discount", discount);
        ArrayNode rows = o.putArray("scheduleCommandList");
        for (ObjectNode i : installments(s, userId)) {
            ObjectNode row = rows.addObject()
                    .put("incomeType", "Student")
                    .put("installmentId", i.path("installmentId").asInt())
                    .put("installmentDate", StubServer.millis(i.path("date").asText()))
                    .put("installmentAmount", i.path("amount").asDouble())
                    .put("paymentyStatus", status(s, i));
            List<ObjectNode> payments = s.where("feePayments", "installmentId", i.path("installmentId").asInt());
            if (!payments.isEmpty()) {
                ObjectNode last = payments.get(payments.size() - 1);
                row.put("recieptId", last.path("receiptNo").asText())
                        .put("paymentMode", last.path("mode").asText())
                        .put("details", last.path("details").asText());
            }
        }
        return o;
    }

    // ---- invoices --------------------------------------------------------------------------

    /**
     * Params lmsLectureId (the lecture's charges), courseIds ("5,9": the user's pending
     * registration of those courses), studentId / admissionUserId (the admission's remaining fee),
     * installmentId / nextInstallmentId (that instalment), courseSubscriptionId (0 = none; the
     * subscription's unpaid instalments), none of them: every unpaid instalment. Answers
     * InstituteInvoiceRestDto {instituteInvoice, msg}.
     */
    private static Object createInvoice(StubServer s, Req r) {
        ObjectNode u = r.user();
        if (!gatewayOn(r.inst())) {
            return error("Online payment is not enabled for your institute");
        }
        if (r.intParam("lmsLectureId") != null) {
            return lectureInvoice(s, r);
        }
        if (r.param("courseIds") != null) {
            return courseInvoice(s, r);
        }
        if (r.param("studentId") != null || r.param("admissionUserId") != null) {
            return admissionInvoice(s, r);
        }
        Integer installmentId = r.intParam("installmentId");
        if (installmentId == null) {
            installmentId = r.intParam("nextInstallmentId");
        }
        Integer subscriptionId = r.intParam("courseSubscriptionId");
        List<ObjectNode> due = new ArrayList<>();
        String desc = "Remaining fees";
        for (ObjectNode i : installments(s, u.path("userId").asInt())) {
            boolean chosen = installmentId != null ? i.path("installmentId").asInt() == installmentId
                    : subscriptionId == null || subscriptionId == 0 || i.path("courseSubscriptionId").asInt() == subscriptionId;
            if (chosen && unpaid(s, i) > 0) {
                due.add(i);
                String course = s.find("courseSubscriptions", "courseSubscriptionId", i.path("courseSubscriptionId").asInt())
                        .path("course").path("name").asText();
                desc = installmentId != null ? "Instalment due " + dmy(i.path("date").asText()) + " - " + course
                        : subscriptionId != null && subscriptionId != 0 ? "Remaining fees - " + course : desc;
            }
        }
        if (due.isEmpty()) {
            return error(installmentId != null ? "This instalment is already paid" : "No fees are due");
        }
        double amount = 0;
        ArrayNode ids = JSON.createArrayNode();
        for (ObjectNode i : due) {
            amount += unpaid(s, i);
            ids.add(i.path("installmentId").asInt());
        }
        ObjectNode inv = newInvoice(s, r, amount, desc);
        inv.set("installmentIds", ids);
        return invoiceReply(inv);
    }

    /** lmsLectureId: the lecture's charges, unless it is free or the user's subscription is current. */
    private static Object lectureInvoice(StubServer s, Req r) {
        ObjectNode l = s.find("lmsLectures", "lmsLectureId", r.intParam("lmsLectureId"));
        if (l == null || l.path("instId").asInt() != r.instId()) {
            return error("Lecture not found");
        }
        int id = l.path("lmsLectureId").asInt();
        if (LmsRoutes.subscribed(s, r.userId(), id)) {
            return error("You have already subscribed to this lecture");
        }
        if (l.path("isFree").asBoolean() || l.path("charges").asDouble() <= 0) {
            return error("This lecture is free");
        }
        ObjectNode inv = newInvoice(s, r, l.path("charges").asDouble(), "Lecture - " + l.path("lectureName").asText());
        inv.put("lmsLectureId", id);
        return invoiceReply(inv);
    }

    /** courseIds: the amount of the user's last registration of exactly those courses still to be paid. */
    private static Object courseInvoice(StubServer s, Req r) {
        ObjectNode reg = null;
        for (ObjectNode g : s.where("openLmsRegistrations", "userId", r.userId())) {
            List<String> ids = new ArrayList<>();
            g.path("courseIds").forEach(id -> ids.add(id.asText()));
            if (String.join(",", ids).equals(r.param("courseIds").replace(" ", ""))
                    && "Payment pending".equals(g.path("status").asText())) {
                reg = g;
            }
        }
        if (reg == null) {
            return error("Register for the course first");
        }
        List<String> names = new ArrayList<>();
        reg.path("courseIds").forEach(id -> names.add(s.find("courses", "courseId", id.asInt()).path("name").asText()));
        ObjectNode inv = newInvoice(s, r, reg.path("amount").asDouble(), "Course registration - " + String.join(", ", names));
        inv.put("registrationId", reg.path("registrationId").asInt());
        return invoiceReply(inv);
    }

    /** studentId, admissionUserId: the remaining fee of that admission of the user. */
    private static Object admissionInvoice(StubServer s, Req r) {
        ObjectNode a = null;
        for (JsonNode x : r.user().path("admissions")) {
            if (x.path("studentId").asText().equals(r.param("studentId"))
                    && (r.param("admissionUserId") == null || x.path("userId").asText().equals(r.param("admissionUserId")))) {
                a = (ObjectNode) x;
            }
        }
        if (a == null) {
            return error("Admission not found");
        }
        if (a.path("remainingFee").asDouble() < 1) {
            return error("No fees are due");
        }
        ObjectNode inv = newInvoice(s, r, a.path("remainingFee").asDouble(), "Admission fees - " + a.path("courseNames").asText());
        inv.put("studentId", a.path("studentId").asText());
        return invoiceReply(inv);
    }

    /** Stores a new unpaid invoice of the user with a gateway order. */
    private static ObjectNode newInvoice(StubServer s, Req r, double amount, String desc) {
        ObjectNode u = r.user();
        int id = s.nextId("instituteInvoices", "instituteInvoiceId");
        return s.table("instituteInvoices").addObject()
                .put("instituteInvoiceId", id)
                .put("invoiceNo", String.format("INV/%s/%04d", r.inst().path("icode").asText(), id))
                .put("userId", u.path("userId").asInt())
                .put("userName", u.path("name").asText())
                .put("amount", amount)
                .put("netPayable", amount)
                .put("mobile", u.path("mobile").asText())
                .put("email", u.path("email").asText())
                .put("invoiceDesc", desc)
                .put("invoiceStatus", "UNPAID")
                .put("gatewayOrderId", "order_" + Long.toString(Math.abs(RANDOM.nextLong()), 36));
    }

    private static ObjectNode invoiceReply(ObjectNode inv) {
        ObjectNode o = JSON.createObjectNode();
        o.set("instituteInvoice", invoiceDto(inv));
        o.put("msg", "");
        return o;
    }

    /**
     * Param iiid: called by the app after the gateway reported success. Marks the invoice paid and
     * records a cleared payment with a receipt for each of its instalments, subscribes the user to
     * its lecture, makes its registration "Active" or clears its admission's remaining fee (once). Answers
     * InvoicePaymentStatusResponse {instituteInvoice, msg, stepList, stepStatus} keyed "1", "2".
     */
    private static Object postPayment(StubServer s, Req r) {
        ObjectNode inv = s.find("instituteInvoices", "instituteInvoiceId", r.require("iiid"));
        if (inv == null || inv.path("userId").asInt() != r.userId()) {
            return error("Invoice not found");
        }
        String msg = "This invoice is already paid";
        if (!"PAID".equals(inv.path("invoiceStatus").asText())) {
            List<String> receipts = new ArrayList<>();
            for (JsonNode id : inv.path("installmentIds")) {
                ObjectNode i = s.find("feeInstallments", "installmentId", id.asInt());
                double due = unpaid(s, i);
                if (due > 0) {
                    String receiptNo = nextReceiptNo(s);
                    s.table("feePayments").addObject()
                            .put("paymentId", s.nextId("feePayments", "paymentId"))
                            .put("installmentId", id.asInt())
                            .put("receiptNo", receiptNo)
                            .put("date", LocalDate.now().toString())
                            .put("amount", due)
                            .put("mode", "Online")
                            .put("details", "Razorpay " + inv.path("gatewayOrderId").asText())
                            .put("cleared", true)
                            .put("instituteInvoiceId", inv.path("instituteInvoiceId").asInt());
                    receipts.add(receiptNo);
                }
            }
            if (inv.has("lmsLectureId") && !LmsRoutes.subscribed(s, r.userId(), inv.path("lmsLectureId").asInt())) {
                s.table("lmsSubscriptions").addObject().put("userId", r.userId()).put("lectureId", inv.path("lmsLectureId").asInt())
                        .put("paidCharges", inv.path("amount").asDouble()).put("paidCoins", 0).put("status", "Current");
            }
            if (inv.has("registrationId")) {
                s.find("openLmsRegistrations", "registrationId", inv.path("registrationId").asInt()).put("status", "Active");
            }
            if (inv.has("studentId")) {
                // Every user who lists this admission sees it paid.
                for (JsonNode u : s.table("users")) {
                    for (JsonNode a : u.path("admissions")) {
                        if (a.path("studentId").asText().equals(inv.path("studentId").asText())) {
                            ((ObjectNode) a).put("paidFees", a.path("paidFees").asDouble() + a.path("remainingFee").asDouble())
                                    .put("remainingFee", 0.0).put("paymentDueMsg", "");
                        }
                    }
                }
            }
            inv.put("invoiceStatus", "PAID")
                    .put("invoicePaymentDate", System.currentTimeMillis())
                    .put("receiptNos", String.join(", ", receipts));
            msg = "Thank you! Your payment of " + amount(inv.path("amount").asDouble()) + " is received.";
        }
        ObjectNode o = JSON.createObjectNode();
        o.set("instituteInvoice", invoiceDto(inv));
        o.put("msg", msg);
        o.putObject("stepList").put("1", "Payment received").put("2", paidStep(s, inv));
        o.putObject("stepStatus").put("1", true).put("2", true);
        return o;
    }

    /** The second step of a paid invoice: what the payment gave. */
    private static String paidStep(StubServer s, ObjectNode inv) {
        if (inv.has("lmsLectureId")) {
            return "Lecture " + s.find("lmsLectures", "lmsLectureId", inv.path("lmsLectureId").asInt()).path("lectureName").asText() + " unlocked";
        }
        if (inv.has("registrationId")) {
            return "Course registration active";
        }
        if (inv.has("studentId")) {
            return "Admission fees updated";
        }
        return "Receipt " + inv.path("receiptNos").asText() + " issued";
    }

    /** The InstituteInvoice keys of a stored invoice. */
    private static ObjectNode invoiceDto(ObjectNode inv) {
        ObjectNode o = JSON.createObjectNode();
        for (String f : new String[]{"instituteInvoiceId", "invoiceNo", "userName", "amount", "netPayable", "mobile",
                "email", "invoicePaymentDate", "invoiceDesc", "invoiceStatus", "gatewayOrderId"}) {
            if (inv.has(f)) {
                o.set(f, inv.get(f));
            }
        }
        return o;
    }

    private static String nextReceiptNo(StubServer s) {
        int max = 1000;
        for (JsonNode p : s.table("feePayments")) {
            String no = p.path("receiptNo").asText().replaceAll("\\D", "");
            if (!no.isEmpty()) {
                max = Math.max(max, Integer.parseInt(no));
            }
        }
        return "R-" + (max + 1);
    }

    // ---- dues ------------------------------------------------------------------------------

    /** The instalments of the user's course subscriptions, by date. */
    static List<ObjectNode> installments(StubServer s, int userId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode sub : s.where("courseSubscriptions", "userId", userId)) {
            list.addAll(s.where("feeInstallments", "courseSubscriptionId", sub.path("courseSubscriptionId").asInt()));
        }
        list.sort(Comparator.comparing(i -> i.path("date").asText()));
        return list;
    }

    /** The sum of the instalment's cleared (or pending) payments. */
    static double paid(StubServer s, ObjectNode installment, boolean cleared) {
        double sum = 0;
        for (ObjectNode p : s.where("feePayments", "installmentId", installment.path("installmentId").asInt())) {
            if (p.path("cleared").asBoolean() == cleared) {
                sum += p.path("amount").asDouble();
            }
        }
        return sum;
    }

    /** What is neither paid nor covered by a pending cheque. */
    static double unpaid(StubServer s, ObjectNode installment) {
        return Math.max(0, installment.path("amount").asDouble() - paid(s, installment, true) - paid(s, installment, false));
    }

    /** "Paid", "" (covered by an uncleared cheque) or "Unpaid (EMI)". */
    static String status(StubServer s, ObjectNode installment) {
        double amount = installment.path("amount").asDouble();
        double cleared = paid(s, installment, true);
        if (cleared >= amount) {
            return "Paid";
        }
        return cleared + paid(s, installment, false) >= amount ? "" : UNPAID_EMI;
    }

    static double committed(StubServer s, int userId) {
        double sum = 0;
        for (ObjectNode sub : s.where("courseSubscriptions", "userId", userId)) {
            sum += sub.path("committedFees").asDouble();
        }
        return sum;
    }

    /** Committed fees less the cleared payments. */
    static double remaining(StubServer s, int userId) {
        double sum = committed(s, userId);
        for (ObjectNode i : installments(s, userId)) {
            sum -= paid(s, i, true);
        }
        return sum;
    }

    private static boolean courseWiseEmi(StubServer s, int instId) {
        ObjectNode settings = s.find("feeSettings", "instId", instId);
        return settings != null && settings.path("courseWiseEmi").asBoolean();
    }

    /** The institute's config enables Razorpay. */
    private static boolean gatewayOn(ObjectNode inst) {
        JsonNode g = inst.path("formConfig").path("payment_gateway_setting");
        return g.path("payment_gateway_status").asText().equalsIgnoreCase("true")
                && g.path("gateway_name").asText().equalsIgnoreCase("Razorpay");
    }

    private static String dmy(String isoDate) {
        return LocalDate.parse(isoDate).format(DMY);
    }

    private static String amount(double a) {
        return new DecimalFormat("0.##").format(a);
    }
}
