/*
 * Drives a logged-in student through the drawer's library search, issued library items and issued
 * store items screens against the test server, and checks each list row by row through rowTexts.
 * Each test waits until the RecyclerView has an adapter, because the list is filled only after the
 * server answers.
 */
package net.selsavan.eisdigital.office;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import net.selsavan.eisdigital.AppTestCase;
import net.selsavan.eisdigital.R;
import net.selsavan.eisdigital.library.act.LibraryActivity;
import net.selsavan.eisdigital.library.act.LibraryItemsAvailabilityActivity;
import net.selsavan.eisdigital.library.act.StoreActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

/** The library search, the student's issued library items and store items. */
public class LibraryStoreTest extends AppTestCase {

    @Test
    public void bookSearchByCategoryAndTextShowsAvailability() {
        tapDrawer(loginStudent(), "Library Books");
        LibraryItemsAvailabilityActivity library = next(LibraryItemsAvailabilityActivity.class);
        // The search opens as a dialog holding the category spinner and a free-text field, and
        // confirm() submits it.
        Dialog popup = dialogWith(R.id.spCategories);
        Spinner categories = popup.findViewById(R.id.spCategories);
        // Selects the spinner entry labelled Physics. Without a break, a repeated label leaves the
        // last match selected, and a missing label leaves the default selection.
        for (int i = 0; i < categories.getCount(); i++) {
            if (categories.getItemAtPosition(i).toString().equals("Physics")) categories.setSelection(i);
        }
        ((EditText) popup.findViewById(R.id.etFreeText)).setText("verma");
        confirm();

        RecyclerView books = library.findViewById(R.id.recyclerLibraryItemsAvailabilityList);
        waitUntil(() -> books.getAdapter() != null);
        assertEquals(Arrays.asList(
                "Concepts of Physics Vol 1 Code: LB-101 Author: H C Verma Category: Physics Total: 4 Available: 4",
                "Concepts of Physics Vol 2 Code: LB-102 Author: H C Verma Category: Physics Total: 1 Available: 0"), rowTexts(books));
        // The cover image's address is kept as a tag on the image view, so the test checks which
        // address the row asked for rather than the loaded pixels.
        assertEquals("http://127.0.0.1:18080/upload/DEMO/library/lb101.png",
                rows(books).get(0).findViewById(R.id.ivCoverImage).getTag(R.id.ivCoverImage));
    }

    @Test
    public void issuedLibraryItemsShowDatesAndLateReturnPenalty() {
        tapDrawer(loginStudent(), "Issued Library Items");
        LibraryActivity issued = next(LibraryActivity.class);
        RecyclerView items = issued.findViewById(R.id.rvLibrary);
        waitUntil(() -> items.getAdapter() != null);
        // The penalty on the unreturned item grows by 5 a day past its expected return, so it is
        // computed from today: 10 days overdue gives 50. The item returned four days late shows a
        // fixed 20 (4 × 5), and the item returned early shows no penalty.
        long overdueDays = ChronoUnit.DAYS.between(LocalDate.of(2024, 12, 16), LocalDate.now());
        assertEquals(Arrays.asList(
                "Concepts of Physics Vol 2 (LB-102) Issued: 02/12/2024 Expected Return: 16/12/2024 Returned: N/A Penalty: " + overdueDays * 5,
                "Concepts of Physics Vol 1 (LB-101) Issued: 04/11/2024 Expected Return: 18/11/2024 Returned: 22/11/2024 Penalty: 20",
                "Problems in General Physics (LB-301) Issued: 01/10/2024 Expected Return: 15/10/2024 Returned: 10/10/2024"), rowTexts(items));
    }

    @Test
    public void issuedStoreItemsShowTrackingAndOpenTheCourierPage() {
        tapDrawer(loginStudent(), "Issued Store Items");
        StoreActivity store = next(StoreActivity.class);
        RecyclerView items = store.findViewById(R.id.rvStore);
        waitUntil(() -> items.getAdapter() != null);
        assertEquals(Arrays.asList(
                "JEE Foundation Study Kit (ST-11) Issued: 05/06/2024 DLV8812345 Delivered Track Order",
                "Institute T-Shirt (M) (ST-12) Issued: 05/06/2024"), rowTexts(items));
        // Discards any start recorded earlier, so the next call reports only the intent sent by
        // the Track Order click.
        started();
        rows(items).get(0).findViewById(R.id.btnTrackOrder).performClick();
        // The click opens the courier's tracking page in a VIEW intent whose address carries the
        // row's tracking number.
        assertEquals("android.intent.action.VIEW https://couriers.example/track?awb=DLV8812345", started());
    }
}
