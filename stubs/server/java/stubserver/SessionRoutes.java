// Part of the replacement of the institute's server (stubs/server), which the app talks to in place of the real one.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Iterator;
import java.util.Map;

import static stubserver.StubServer.JSON;
import static stubserver.StubServer.error;

/** Login, tokens, session set-up (config, permissions, video library, batches), passwords, profile. */
public class SessionRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer s) {
        s.open("POST", "/eis/rest_login", r -> studentLogin(s, r));
        s.open("POST", "/openlms/public_user_login", r -> publicUserLogin(s, r));
        s.route("GET", "/openlms/open_lms/reConfigure", r -> reConfigure(s, r));
        s.route("GET", "/openlms/open_lms/videoLibLoginDetail", r -> vidLibDetail(s, r.user()));
        bodiless(s, "/eis/rest/student/videoLibrary", r -> vidLibDetail(s, r.user()));
        bodiless(s, "/eis/rest/student/getStudentBatchList", r -> batches(s, r));
        s.route("GET", "/eis/rest/{role}/getAllFormConfigForMobile", r -> formConfig(r));
        s.route("GET", "/openlms/open_lms/getAllFormConfigForMobile", r -> formConfig(r));
        s.route("GET", "/eis/rest/{role}/loadPermissionApp", r -> moduleApps(r.inst()));
        s.route("POST", "/eis/rest/{role}/splashCallValidation", r -> splash(r));
        s.route("POST", "/openlms/open_lms/splashCallValidation", r -> splash(r));
        s.open("POST", "/eis/public_tnc", r -> htmlPage(s, r, "tncHtml"));
        s.open("POST", "/eis/public_pp", r -> htmlPage(s, r, "privacyPolicyHtml"));
        s.route("POST", "/eis/rest/{role}/fcm/deleteUserToken", r -> deleteFcmToken(r));
        s.route("POST", "/eis/rest/{role}/verifUser", r -> isSelf(r) && r.user().path("password").asText().equals(r.param("password")) ? "true" : "false");
        s.route("POST", "/eis/rest/{role}/changePassword", r -> changePassword(r));
        s.open("POST", "/eis/rest_forgotPasswordVerification", r -> forgotPasswordVerification(s, r));
        s.open("POST", "/eis/rest_sendOTPforResetPassword", r -> sendOtp(s, r));
        s.open("POST", "/eis/rest_resetPasswordAction", r -> resetPassword(s, r));
        bodiless(s, "/eis/rest/student/studentSelfProfileDetails", r -> basicDetails(r.user()));
        s.route("POST", "/eis/rest/student/get_student_basic_detail", r -> studentBasicDetail(s, r));
        bodiless(s, "/eis/open_lms/profile", r -> contact(r.user()));
    }

    /**
     * A POST the app sends without parameters. HttpUtil never sets the request method: Android's
     * connection turns a doOutput request into a POST, the JVM's only when a body is written, so
     * under the JVM host it arrives as a GET.
     */
    private static void bodiless(StubServer s, String path, StubServer.Handler h) {
        s.route("POST", path, h);
        s.route("GET", path, h);
    }

    // ---- login -----------------------------------------------------------------------------

    /** Params icode, loginId, password, fcmDeviceToken → RestLoginResponseDto. */
    private static Object studentLogin(StubServer s, Req r) {
        ObjectNode inst = s.institute(r.param("icode"));
        if (inst == null) {
            return loginError("Invalid institute code");
        }
        for (ObjectNode u : s.where("users", "instId", inst.path("instId").asInt())) {
            if (u.path("loginId").asText().equalsIgnoreCase(r.param("loginId", "").trim())
                    && u.path("password").asText().equals(r.param("password"))) {
                addFcmToken(u, r.param("fcmDeviceToken"));
                return loginReply(s, s.login(u, null));
            }
        }
        return loginError("Invalid login id or password");
    }

    /**
     * Public sign-up / login by iCode, name, mobile, fcmDeviceToken; or the student's switch to the
     * public dashboard with eisUserId, isSwitchedFromStudDashboard=true and studentToken.
     */
    private static Object publicUserLogin(StubServer s, Req r) {
        ObjectNode inst = s.institute(r.param("iCode"));
        if (inst == null) {
            return loginError("Invalid institute code");
        }
        int instId = inst.path("instId").asInt();
        String studentToken = null;
        ObjectNode student = null;
        ObjectNode user = null;
        if (r.boolParam("isSwitchedFromStudDashboard") || r.param("studentToken") != null) {
            studentToken = r.param("studentToken");
            StubServer.Session ss = s.session(studentToken);
            student = ss == null ? null : s.user(ss.userId());
            if (student == null || !"Student".equals(student.path("role").asText())
                    || !isStudentOrLinked(s, student, r.param("eisUserId"))) {
                return loginError("Your student session is not valid, please log in again");
            }
            if (!setting(student, inst, "allowStudentToSwitchInPublicLMS")) {
                return loginError("Switching to the public dashboard is not allowed");
            }
            user = first(s.where("users", "eisUserId", ss.userId()));
        }
        String mobile = r.param("mobile", student == null ? "" : student.path("mobile").asText()).trim();
        if (user == null) {
            if (!mobile.matches("\\d{10}")) {
                return loginError("Enter a valid 10 digit mobile number");
            }
            for (ObjectNode u : s.where("users", "mobile", mobile)) {
                if (u.path("instId").asInt() == instId && "Public_User".equals(u.path("role").asText())) {
                    user = u;
                }
            }
            if (user != null && student != null) {
                user.put("eisUserId", student.path("userId").asInt());
            }
        }
        if (user == null) {
            String name = r.param("name", student == null ? "" : student.path("name").asText()).trim();
            if (name.isEmpty()) {
                return loginError("Name is required");
            }
            int userId = s.nextId("users", "userId");
            int publicUserId = s.nextId("users", "publicUserId");
            user = s.table("users").addObject();
            user.put("userId", userId).put("instId", instId).put("role", "Public_User")
                    .put("publicUserId", publicUserId).put("name", name).put("mobile", mobile).put("email", "");
            user.putArray("goalIds");
            if (student != null) {
                user.put("eisUserId", student.path("userId").asInt());
            }
        }
        addFcmToken(user, r.param("fcmDeviceToken"));
        return loginReply(s, s.login(user, studentToken));
    }

    /** The RestLoginResponseDto of a session (jwtToken "&lt;token&gt;###&lt;Role&gt;###&lt;userName&gt;"). */
    public static ObjectNode loginReply(StubServer s, StubServer.Session session) {
        ObjectNode u = s.user(session.userId());
        ObjectNode inst = s.institute(u.path("instId").asInt());
        String role = u.path("role").asText();
        boolean isPublic = "Public_User".equals(role);
        ObjectNode o = JSON.createObjectNode();
        o.put("jwtToken", session.token() + "###" + role + "###" + u.path("name").asText());
        o.put("role", role);
        o.put("userName", u.path("name").asText());
        o.put("loggedInUserId", u.path("userId").asInt());
        o.put("loggedInInstId", inst.path("instId").asInt());
        o.put("loggedInInstCode", inst.path("icode").asText());
        o.put("instituteName", inst.path("name").asText());
        o.put("instituteTag", inst.path("tag").asText());
        o.put("logoPath", inst.path("logoPath").asText());
        o.put("instAppBGColor", inst.path("appBGColor").asText());
        o.put("currencyCode", inst.path("currencyCode").asText());
        o.put("hideStudPayments", setting(u, inst, "hideStudPayments"));
        o.put("showAllLibStoreItems", setting(u, inst, "showAllLibStoreItems"));
        o.put("showLibItemList", setting(u, inst, "showLibItemList"));
        o.put("instBranchCount", inst.path("branchCount").asInt());
        o.set("instModuleApps", moduleApps(inst));
        o.put("isPublicUser", isPublic);
        o.put("userContact", u.path("mobile").asText());
        o.put("isReadmissionSetting", setting(u, inst, "isReadmissionSetting"));
        o.set("admissionSwitchDtos", admissions(s, u));
        o.put("allowStudentToSwitchInPublicLMS", setting(u, inst, "allowStudentToSwitchInPublicLMS")
                && (!isPublic || u.hasNonNull("eisUserId")));
        o.put("studentToken", isPublic ? session.studentToken() : session.token());
        o.put("videoNotSupportedStatus", setting(u, inst, "videoNotSupportedStatus"));
        o.put("videoNotSupportedStr", inst.path("videoNotSupportedStr").asText());
        if (isPublic) {
            o.put("publicUserId", u.path("publicUserId").asInt());
            o.put("skipGoalSelection", u.path("goalIds").size() > 0);
        }
        return o;
    }

    private static ObjectNode loginError(String message) {
        return JSON.createObjectNode().put("errorMsg", message);
    }

    /** OpenLmsReConfigureDto {videoLibLoginDetail, restLoginResponseDto} of the current session. */
    private static Object reConfigure(StubServer s, Req r) {
        ObjectNode o = JSON.createObjectNode();
        o.set("videoLibLoginDetail", vidLibDetail(s, r.user()));
        o.set("restLoginResponseDto", loginReply(s, r.session()));
        return o;
    }

    /** VideoLibLoginDetail {vidLibUrl, studentId, role}. */
    private static ObjectNode vidLibDetail(StubServer s, ObjectNode u) {
        ObjectNode inst = s.institute(u.path("instId").asInt());
        return JSON.createObjectNode()
                .put("vidLibUrl", s.absoluteUrl(inst.path("vidLibUrl").asText(null)))
                .put("studentId", u.path(u.has("studentId") ? "studentId" : "userId").asInt())
                .put("role", u.path("role").asText());
    }

    /** The user's batches: List&lt;Batch&gt; {batchId, batchName, schedule, remark, displayBatchName, dateFrom, dateTo}. */
    private static Object batches(StubServer s, Req r) {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode id : r.user().path("batchIds")) {
            ObjectNode b = s.find("batches", "batchId", id.asInt());
            if (b != null) {
                ObjectNode o = list.addObject();
                for (String f : new String[]{"batchId", "batchName", "schedule", "remark", "displayBatchName"}) {
                    o.set(f, b.get(f));
                }
                o.put("dateFrom", StubServer.millis(b.path("dateFrom").asText(null)));
                o.put("dateTo", StubServer.millis(b.path("dateTo").asText(null)));
            }
        }
        return list;
    }

    /** List&lt;InstFormConfigDomain&gt; {formName, propName, propValue (text), remark, instituteId}. */
    private static Object formConfig(Req r) {
        ArrayNode list = JSON.createArrayNode();
        int instId = r.instId();
        for (Iterator<Map.Entry<String, JsonNode>> forms = r.inst().path("formConfig").fields(); forms.hasNext(); ) {
            Map.Entry<String, JsonNode> form = forms.next();
            form.getValue().fields().forEachRemaining(p -> list.addObject()
                    .put("formName", form.getKey()).put("propName", p.getKey())
                    .put("propValue", p.getValue().asText()).put("remark", "").put("instituteId", instId));
        }
        return list;
    }

    /** List&lt;InstModuleApp&gt; with permissionApps, stamped with the institute's id. */
    private static ArrayNode moduleApps(ObjectNode inst) {
        ArrayNode apps = inst.withArray("instModuleApps").deepCopy();
        apps.forEach(a -> ((ObjectNode) a).put("instituteId", inst.path("instId").asInt()));
        return apps;
    }

    /** StudentAdmissionSwitchDto list: the user's admissions, with the login of each admission's user. */
    private static ArrayNode admissions(StubServer s, ObjectNode u) {
        ArrayNode list = u.withArray("admissions").deepCopy();
        for (JsonNode a : list) {
            ObjectNode other = a.hasNonNull("userId") ? s.user(a.path("userId").asInt()) : null;
            if (other != null) {
                ((ObjectNode) a).put("loginName", other.path("loginId").asText()).put("password", other.path("password").asText());
            }
        }
        return list;
    }

    /**
     * SplashValidationResponseDto {responseCode, title, description}: the user's "splash" if set,
     * else 1206 when versionName is below the institute's minVersionName, else the institute's
     * "splash", else 1201.
     */
    private static Object splash(Req r) {
        ObjectNode u = r.user();
        ObjectNode inst = r.inst();
        if (u.hasNonNull("splash")) {
            return u.get("splash");
        }
        String min = inst.path("minVersionName").asText("");
        String version = r.param("versionName", "");
        if (!min.isEmpty() && !version.isEmpty() && compareVersions(version, min) < 0) {
            return JSON.createObjectNode().put("responseCode", 1206).put("title", "Update required")
                    .put("description", "This version (" + version + ") is no longer supported. Please update the app to version "
                            + min + " or later.");
        }
        if (inst.hasNonNull("splash")) {
            return inst.get("splash");
        }
        return JSON.createObjectNode().put("responseCode", 1201).put("title", inst.path("name").asText()).put("description", "");
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** {errorMsg?, htmlContent} for icode, from the institute's field (tncHtml / privacyPolicyHtml). */
    private static Object htmlPage(StubServer s, Req r, String field) {
        ObjectNode inst = s.institute(r.param("icode"));
        if (inst == null || !inst.hasNonNull(field)) {
            return JSON.createObjectNode().put("errorMsg", inst == null ? "Institute not found" : "Content is not available");
        }
        return JSON.createObjectNode().put("htmlContent", inst.path(field).asText());
    }

    // ---- FCM, passwords --------------------------------------------------------------------

    private static void addFcmToken(ObjectNode u, String token) {
        if (token != null && !token.isBlank()) {
            ArrayNode tokens = u.withArray("fcmTokens");
            for (JsonNode t : tokens) {
                if (t.asText().equals(token)) {
                    return;
                }
            }
            tokens.add(token);
        }
    }

    /** Params fcmUserToken, devicePlatform: forgets the device token. */
    private static Object deleteFcmToken(Req r) {
        ArrayNode tokens = r.user().withArray("fcmTokens");
        for (int i = tokens.size() - 1; i >= 0; i--) {
            if (tokens.get(i).asText().equals(r.param("fcmUserToken"))) {
                tokens.remove(i);
            }
        }
        return "SUCCESS";
    }

    /** The loginId param (the app sends its userId) names the logged-in user. */
    private static boolean isSelf(Req r) {
        String id = r.param("loginId", "");
        return id.equals(String.valueOf(r.userId())) || id.equalsIgnoreCase(r.user().path("loginId").asText());
    }

    private static Object changePassword(Req r) {
        String password = r.param("newPassword", "");
        if (!isSelf(r) || password.isBlank()) {
            return "false";
        }
        r.user().put("password", password);
        return "true";
    }

    /** The EIS user of icode named by loginId, else emailId, else mobileNo; null when none. */
    private static ObjectNode findAccount(StubServer s, Req r) {
        ObjectNode inst = s.institute(r.param("icode"));
        if (inst == null) {
            return null;
        }
        String[][] keys = {{"loginId", "loginId"}, {"emailId", "email"}, {"mobileNo", "mobile"}};
        for (String[] k : keys) {
            String value = r.param(k[0], "").trim();
            if (!value.isEmpty()) {
                for (ObjectNode u : s.where("users", "instId", inst.path("instId").asInt())) {
                    if (u.hasNonNull("loginId") && u.path(k[1]).asText().equalsIgnoreCase(value)) {
                        return u;
                    }
                }
                return null;
            }
        }
        return null;
    }

    /** {errorMsg?, mobileNo (masked), emailId (masked), photo}. */
    private static Object forgotPasswordVerification(StubServer s, Req r) {
        ObjectNode u = findAccount(s, r);
        if (u == null) {
            return JSON.createObjectNode().put("errorMsg", "No user found for the given details");
        }
        ObjectNode o = JSON.createObjectNode();
        if (!u.path("mobile").asText().isEmpty()) {
            o.put("mobileNo", maskMobile(u.path("mobile").asText()));
        }
        if (!u.path("email").asText().isEmpty()) {
            o.put("emailId", maskEmail(u.path("email").asText()));
        }
        if (!u.path("photo").asText().isEmpty()) {
            o.put("photo", u.path("photo").asText());
        }
        return o;
    }

    /** Generates and keeps a 6-digit OTP for the account (StubServer.lastOtp(loginId)). */
    private static Object sendOtp(StubServer s, Req r) {
        ObjectNode u = findAccount(s, r);
        if (u == null) {
            return error("No user found for the given details");
        }
        String sendTo = r.param("sendTo", "");
        if (sendTo.isBlank()) {
            return error("Select mobile or email");
        }
        boolean mobile = sendTo.equalsIgnoreCase("Mobile");
        String address = u.path(mobile ? "mobile" : "email").asText();
        if (address.isEmpty()) {
            return error("No " + (mobile ? "mobile number" : "e-mail") + " is registered for this user");
        }
        s.newOtp(u.path("loginId").asText());
        return "SUCCESS: OTP sent to " + (mobile ? maskMobile(address) : maskEmail(address));
    }

    /** Params otp, password (+ the account's params): checks the OTP and sets the password. */
    private static Object resetPassword(StubServer s, Req r) {
        ObjectNode u = findAccount(s, r);
        if (u == null) {
            return error("No user found for the given details");
        }
        String loginId = u.path("loginId").asText();
        String otp = s.lastOtp(loginId);
        if (otp == null || !otp.equals(r.param("otp", "").trim())) {
            return error("Invalid OTP");
        }
        String password = r.param("password", "");
        if (password.isBlank()) {
            return error("Password is required");
        }
        u.put("password", password);
        s.clearOtp(loginId);
        return "SUCCESS: Password reset successfully";
    }

    static String maskMobile(String m) {
        return m.length() < 5 ? m : m.substring(0, 2) + "X".repeat(m.length() - 4) + m.substring(m.length() - 2);
    }

    static String maskEmail(String e) {
        int at = e.indexOf('@');
        return at < 3 ? e : e.substring(0, 2) + "*".repeat(at - 2) + e.substring(at);
    }

    // ---- profile ---------------------------------------------------------------------------

    /** StudentProfileBasicDetails {regNo, loginId, retationWith, contactNo}. */
    private static ObjectNode basicDetails(ObjectNode u) {
        return JSON.createObjectNode()
                .put("regNo", u.path("regNo").asText())
                .put("loginId", u.path("loginId").asText())
                .put("retationWith", u.path("relationWith").asText())
                .put("contactNo", u.path("mobile").asText());
    }

    /**
     * Whether the eisUserId the app sends names the student, or the public user linked to the
     * student: back on the student dashboard after a switch, the app keeps the public user's id
     * and only the (student) token tells who it is.
     */
    private static boolean isStudentOrLinked(StubServer s, ObjectNode student, String eisUserId) {
        int id = student.path("userId").asInt();
        if (String.valueOf(id).equals(eisUserId)) {
            return true;
        }
        ObjectNode linked = first(s.where("users", "eisUserId", id));
        return linked != null && linked.path("userId").asText().equals(eisUserId);
    }

    /** Params iCode, eisUserId, fcmDeviceToken → StudentProfileBasicDetails. */
    private static Object studentBasicDetail(StubServer s, Req r) {
        if (!isStudentOrLinked(s, r.user(), r.param("eisUserId"))) {
            return error("Student not found");
        }
        addFcmToken(r.user(), r.param("fcmDeviceToken"));
        return basicDetails(r.user());
    }

    /** Contact {contactName, mobileNo, email}. */
    private static ObjectNode contact(ObjectNode u) {
        return JSON.createObjectNode()
                .put("contactName", u.path("name").asText())
                .put("mobileNo", u.path("mobile").asText())
                .put("email", u.path("email").asText());
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** A boolean setting: the user's value when present, else the institute's (false when neither). */
    static boolean setting(ObjectNode u, ObjectNode inst, String key) {
        return u.hasNonNull(key) ? u.get(key).asBoolean() : inst.path(key).asBoolean(false);
    }

    private static ObjectNode first(java.util.List<ObjectNode> rows) {
        return rows.isEmpty() ? null : rows.get(0);
    }
}
