/*
 * Launches the app the way the launcher does and checks what the home screen's folder list shows:
 * seeded folders appear in their expected order with their numbers, and the empty view is hidden;
 * with nothing seeded the empty view is shown instead. Each test seeds through AppDriver before it
 * calls launch. It then waits with AppDriver.until for the list or the empty view rather than
 * asserting at once.
 */
package com.pelvefen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvefen.document.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/** The README's start command: starts the app as the launcher does and writes target/home.png. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void homeScreenListsTheFoldersOfTheDatabase() throws Exception {
        AppDriver.folder("receipts", 1000L, 2);
        // "letters" gets the later time, 2000 against 1000, and the order check below expects it
        // above "receipts"; the third arguments, 3 and 2, are the texts the second check looks for
        // among the rows.
        AppDriver.folder("letters", 2000L, 3);

        Activity home = AppDriver.launch();
        assertTrue(home instanceof MainActivity);
        RecyclerView list = home.findViewById(R.id.documents_data);
        // Reading the list before its adapter is set and both rows are laid out would find too few
        // children, so the test waits for at least two before collecting their texts.
        AppDriver.until("two folders", () -> list.getAdapter() != null && list.getChildCount() >= 2);
        List<String> texts = AppDriver.texts(list);
        assertTrue(texts.toString(), texts.indexOf("letters") < texts.indexOf("receipts"));
        assertTrue(texts.toString(), texts.contains("3") && texts.contains("2"));
        assertEquals(View.GONE, home.findViewById(R.id.empty_bg_layout).getVisibility());
        AppDriver.screenshot(home, new File("target/home.png"));
    }

    @Test
    public void anEmptyDatabaseShowsTheEmptyView() throws Exception {
        Activity home = AppDriver.launch();
        View empty = home.findViewById(R.id.empty_bg_layout);
        AppDriver.until("the empty view", () -> empty.getVisibility() == View.VISIBLE);
    }
}
