package com.jalnevo.swiper1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.SwiperAppUtils;
import app.database.CategoryDao;
import app.database.ProductPriceTable;
import app.database.ProductStoreDao;
import app.payment.SmsSettings;
import com.jalnevo.swiper1.objects.Categories;
import com.jalnevo.swiper1.objects.MultiPriceObject;
import com.jalnevo.swiper1.objects.TransactionItem;
import com.jalnevo.swiper1.store.AddCategory;
import com.jalnevo.swiper1.store.Manualcapturetocart;
import com.jalnevo.swiper1.store.OptionsEntry;
import com.jalnevo.swiper1.store.PriceEntry;
import com.jalnevo.swiper1.store.PriceFixedOrOpenEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;


// The store jobs from the start: log in, open the store from the slide menu's settings, keep its
// categories and products.
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    @Before
    public void freshState() throws Exception {
        TestState.reset();
    }

    /**
     * Takes the next started intent off the queue, so each started screen can be followed once.
     * With no started intent, next is null and the test fails here.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Runs whatever the screens have posted to the main looper, up to the current time.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static DashBoardActivity dashboard() throws Exception {
        // Follows the login screen to the dashboard it starts after a password login.
        return follow(LoginActivityTest.loginWithPassword(false, false), DashBoardActivity.class);
    }

    // Settings > Store in the dashboard's slide menu.
    static TransactionStoreActivity openStore(DashBoardActivity dashboard) {
        // The settings entry is clicked before the store entry in the same slide menu. follow()
        // then takes the intent the store entry started.
        dashboard.findViewById(R.id.llMenuSettings).performClick();
        dashboard.findViewById(R.id.llStoreOptions).performClick();
        return follow(dashboard, TransactionStoreActivity.class);
    }

    static Categories category(String name) {
        Categories category = new Categories();
        category.name = name;
        category.imageName = "cat1";
        category.isActive = "true";
        // product() links by this object's catId after the insert.
        new CategoryDao().InsertCategory(category);
        return category;
    }

    static TransactionItem product(Categories category, String name, double price) {
        TransactionItem item = new TransactionItem();
        // Description and label carry the same name. label() reads the grid cell text, and the
        // tests compare it with these names.
        item.description = item.label = name;
        item.categoryId = "" + category.catId;
        // fixed.productId is read from itemID after this insert.
        new ProductStoreDao().InsertTransaction(item);
        MultiPriceObject fixed = new MultiPriceObject();
        fixed.productId = item.itemID;
        fixed.itemName = name;
        fixed.untPrice = price;
        // The default price is what the store row reads as untPrice. It is 7.5 after the edit in
        // addEditDeleteProduct.
        fixed.isDefault = true;
        new ProductPriceTable().InsertPrice(fixed);
        return item;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    // Taps the row with this text in the open list picker.
    static void pick(String text) {
        // Every list picker in these jobs is the latest dialog, with its rows in lvSelectCountry.
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSelectCountry);
        for (int i = 0; i < list.getCount(); i++) {
            // Only laid-out rows can be matched. A position past the laid-out children gives null
            // and is passed over.
            View row = row(list, i);
            if (row != null && ((TextView) row.findViewById(R.id.tvSelectUrCountry)).getText().toString().equals(text)) {
                list.performItemClick(row, i, 0);
                return;
            }
        }
        // A name not on the list fails the test rather than picking nothing.
        throw new AssertionError("no row " + text);
    }

    // Runs the main looper until the condition holds (background tasks post their results to it).
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, so at least 5 s before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static String popupMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessagePopup)).getText().toString();
    }

    static View child(View view, int... path) {
        // Each index but the last must land on a ViewGroup, or the cast throws.
        for (int i : path)
            view = ((ViewGroup) view).getChildAt(i);
        return view;
    }

    static View row(AbsListView list, int position) {
        // Measuring and laying the list out at 480 by 2000 makes the adapter create its row views.
        // Child index equals adapter position only while the list is at its top.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    static String label(GridView grid, int position) {
        return ((TextView) row(grid, position).findViewById(R.id.tvItemDesc)).getText().toString();
    }

    // Job 22: the store shows the first category's products, another category's on a tap; a
    // product hidden and shown again by its check box, which leaves another account's product of
    // the same id alone; a category dragged onto the first keeps its new place.
    @Test
    public void browseReorderShowHide() throws Exception {
        DashBoardActivity dashboard = dashboard();
        TransactionItem ticket = product(category("Raffle"), "Ticket", 5);
        product(category("Bakery"), "Cake", 3);
        // Products belong to the signed-in account. The third category and product are stored
        // under a second account, and the first account is put back before the store opens.
        SmsSettings clerk = SwiperAppUtils.userAccount;
        SmsSettings theatre = new SmsSettings();
        theatre.userId = "events@norththeatre.example";
        theatre.accountId = "52876";
        SwiperAppUtils.userAccount = theatre;
        TransactionItem seat = product(category("Stage"), "Seat", 20);
        SwiperAppUtils.userAccount = clerk;

        TransactionStoreActivity store = openStore(dashboard);
        GridView grid = (GridView) store.findViewById(R.id.lvProductstore);
        // The first category's products are shown on opening.
        assertEquals("Ticket", label(grid, 0));
        // llArrow toggles the product: the first tap hides it, the second (below) shows it again.
        row(grid, 0).findViewById(R.id.llArrow).performClick();
        assertFalse(new ProductStoreDao().isActive(ticket.itemID));
        // The other account's product is checked as that account, then the first account comes
        // back before the second tap.
        SwiperAppUtils.userAccount = theatre;
        assertTrue(new ProductStoreDao().isActive(seat.itemID));
        SwiperAppUtils.userAccount = clerk;
        row(grid, 0).findViewById(R.id.llArrow).performClick();
        assertTrue(new ProductStoreDao().isActive(ticket.itemID));

        ListView categories = (ListView) store.findViewById(R.id.lvCategoryOptions);
        // Row 1 is Bakery: the store lists only the signed-in account's categories, so Stage is
        // absent.
        row(categories, 1).performClick();
        assertEquals("Cake", label((GridView) store.findViewById(R.id.lvProductstore), 0));

        // Bakery (row 1) dragged onto Raffle (row 0): the list hears the drag start, then the drop.
        ClipData dragged = ClipData.newIntent("positionCat", new Intent().putExtra("positionCat", 1));
        categories.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(dragged.getDescription()).build());
        View first = row(categories, 0);
        // The drop lands 5 px inside row 0, so the list resolves the target as position 0.
        categories.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setClipData(dragged)
                .setX(first.getLeft() + 5).setY(first.getTop() + 5).build());
        // SelectAll returns categories in their stored order, which the drop changed.
        assertEquals("Bakery", new CategoryDao().SelectAll().get(0).name);
        assertEquals("Raffle", new CategoryDao().SelectAll().get(1).name);
    }

    // Job 23: a category needs a name and an icon. One added with a built-in icon, one with a photo
    // from the library; the first renamed, the second (no products) deleted.
    @Test
    public void addEditDeleteCategory() throws Exception {
        TransactionStoreActivity store = openStore(dashboard());
        store.findViewById(R.id.llAddCategory).performClick();
        AddCategory add = follow(store, AddCategory.class);
        type(add, R.id.etcategoryname, "Raffle");
        add.findViewById(R.id.btnAddCategory).performClick();
        // A name alone is refused with this popup and nothing is saved.
        assertEquals("Please select category icon", popupMessage());
        add.findViewById(R.id.ivCategoryimage).performClick();
        // In the image popup, btnDelete leads to the built-in icons and btnCancel to the photo
        // library. idle() lets the icon popup show.
        add.imagePopup.getContentView().findViewById(R.id.btnDelete).performClick();
        idle();
        GridView icons = (GridView) add.iconPopup.findViewById(R.id.gridGeneralPhotos);
        // Icon position 4 is stored as imageName "cat5", as the assertion below shows.
        icons.getAdapter().getView(4, null, icons).performClick();
        add.findViewById(R.id.btnAddCategory).performClick();

        type(add, R.id.etcategoryname, "Bakery");
        add.findViewById(R.id.ivCategoryimage).performClick();
        add.imagePopup.getContentView().findViewById(R.id.btnCancel).performClick();
        // The library pick is started for a result. It is answered below with a file URI to an 8
        // by 8 PNG in the cache folder.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(add.getCacheDir(), "bread.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked photo is handled off the main thread. The image view's tag ends in ".png"
        // once it is ready, and the typed name survives the pick.
        waitFor(() -> add.categoryImage.getTag().toString().endsWith(".png"));
        assertEquals("Bakery", ((EditText) add.findViewById(R.id.etcategoryname)).getText().toString());
        add.findViewById(R.id.btnAddCategory).performClick();

        Vector<Categories> categories = new CategoryDao().SelectAllCategories();
        assertEquals(2, categories.size());
        assertEquals("Raffle", categories.get(0).name);
        assertEquals("cat5", categories.get(0).imageName);
        // The photo category keeps a name that resolves to a non-empty file in the image loader's
        // cache.
        assertTrue(add.imageLoader.fileCache.getFile(categories.get(1).imageName).length() > 0);

        ListView list = (ListView) add.findViewById(R.id.lvCategories);
        // Tapping a listed category loads it for editing, so the next save renames it instead of
        // adding one.
        list.performItemClick(row(list, 0), 0, 0);
        type(add, R.id.etcategoryname, "Raffle tickets");
        add.findViewById(R.id.btnAddCategory).performClick();
        list.performItemClick(row(list, 1), 1, 0);
        // A category with no products offers Delete, and the click removes it with no
        // confirmation.
        assertEquals("Delete", ((TextView) add.findViewById(R.id.btnClearCategory)).getText().toString());
        add.findViewById(R.id.btnClearCategory).performClick();
        categories = new CategoryDao().SelectAllCategories();
        assertEquals(1, categories.size());
        assertEquals("Raffle tickets", categories.get(0).name);
        assertEquals("cat5", categories.get(0).imageName);
    }

    // Deleting a category that holds products: with another category the products may move there;
    // the last category goes with its products.
    @Test
    public void deleteCategoryWithProducts() throws Exception {
        TransactionStoreActivity store = openStore(dashboard());
        Categories raffle = category("Raffle");
        Categories bakery = category("Bakery");
        product(raffle, "Ticket", 5);
        store.findViewById(R.id.llAddCategory).performClick();
        AddCategory add = follow(store, AddCategory.class);
        ListView list = (ListView) add.findViewById(R.id.lvCategories);
        // Row 0 is Raffle, the category holding the product. Confirming opens a picker for where
        // its products move.
        list.performItemClick(row(list, 0), 0, 0);
        add.findViewById(R.id.btnClearCategory).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYesPopup).performClick();
        pick("Bakery");
        assertEquals("Ticket", new ProductStoreDao().selectedCategoryforsettings("" + bakery.catId, true).get(0).description);
        // Row 0 is now Bakery, the last category. Deleting it asks nothing more and takes the
        // moved product with it.
        list.performItemClick(row(list, 0), 0, 0);
        add.findViewById(R.id.btnClearCategory).performClick();
        assertTrue(new CategoryDao().SelectAllCategories().isEmpty());
        assertTrue(new ProductStoreDao().selectedCategoryforsettings("" + bakery.catId, true).isEmpty());
    }

    // Job 24: a product needs a name, a category and a price; added from the store with a fixed
    // price and two options, one of them deleted; then from its store page its price edited and the
    // product deleted.
    @Test
    public void addEditDeleteProduct() throws Exception {
        DashBoardActivity dashboard = dashboard();
        category("Raffle");
        TransactionStoreActivity store = openStore(dashboard);
        store.findViewById(R.id.llAddItem).performClick();
        // The controller is kept so this screen can be paused and resumed after the price screen
        // closes (below). The screen then shows the price that was saved.
        ActivityController<Manualcapturetocart> capture = Robolectric.buildActivity(Manualcapturetocart.class,
                shadowOf(store).getNextStartedActivity()).setup();
        Manualcapturetocart add = capture.get();
        type(add, R.id.etManualCaptureDescription, "Ticket");
        add.findViewById(R.id.btnAddFixedPrice).performClick();
        // The category is checked before the price screen opens.
        assertEquals("Please select a category.", popupMessage());
        add.findViewById(R.id.tvCategory).performClick();
        pick("Raffle");
        add.findViewById(R.id.btnAddFixedPrice).performClick();
        PriceFixedOrOpenEntry price = follow(add, PriceFixedOrOpenEntry.class);
        type(price, R.id.etMlPriceItemName, "Single");
        type(price, R.id.etMlPrice1, "5");
        price.findViewById(R.id.btnAddData).performClick();
        price.saveButtonLayout.performClick();
        // Saving the price closes that screen; the resume below brings back the capture screen.
        assertTrue(price.isFinishing());
        capture.pause().resume();
        add.saveButtonLayout.performClick();
        // In this popup, No leads on to the options screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoPopup).performClick();
        OptionsEntry options = follow(add, OptionsEntry.class);
        type(options, R.id.etOptiontitle, "Colour");
        type(options, R.id.etoptionlabel, "Red");
        type(options, R.id.etoptionaddtionalPrice, "1");
        options.findViewById(R.id.llbtnSaveOPT).performClick();
        type(options, R.id.etOptiontitle, "Colour");
        type(options, R.id.etoptionlabel, "Blue");
        // An additional price of "-." still lets the option save. Blue is the one value left after
        // Red is deleted.
        type(options, R.id.etoptionaddtionalPrice, "-.");
        options.findViewById(R.id.llbtnSaveOPT).performClick();
        // group 0 of the option list, its values, the first (Red), its Delete
        child(options.findViewById(R.id.llOptionSelectionOPT), 1, 0, 1, 0, 5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoPopup).performClick();
        options.saveButtonLayout.performClick();

        // The store page: the price edited, then the product deleted.
        store = openStore(dashboard);
        GridView grid = (GridView) store.findViewById(R.id.lvProductstore);
        row(grid, 0).performClick();
        Transactionstoreitemdetails page = follow(store, Transactionstoreitemdetails.class);
        // Lets the page finish what it posted while loading, before its option rows are read.
        idle();
        assertEquals("Blue", ((TextView) child(page.findViewById(R.id.llOptionSelection), 1, 0, 1, 0, 1)).getText().toString());
        // Inside priceList: row 0, its child 2, then that child's first child, which opens the
        // price for editing.
        child(page.priceList, 0, 2, 0).performClick();
        PriceEntry edit = follow(page, PriceEntry.class);
        type(edit, R.id.etMlPrice1, "12.345");
        // The field keeps at most two decimals: "12.345" becomes "12.34", the extra digit dropped.
        assertEquals("12.34", ((TextView) edit.findViewById(R.id.etMlPrice1)).getText().toString());
        type(edit, R.id.etMlPrice1, "7.5");
        edit.findViewById(R.id.llbtnSavePrice).performClick();
        assertTrue(edit.isFinishing());
        TransactionItem ticket = new ProductStoreDao().selectedCategoryforsettings(page.categoryId, true).get(0);
        assertEquals("Ticket", ticket.description);
        // untPrice is the default price, now 7.5.
        assertEquals(7.5, ticket.untPrice, 0);
        assertEquals(1, ticket.vctOptionsMains.get(0).vecoObjects.size());
        page.findViewById(R.id.ivDelete).performClick();
        // In the delete popup, No deletes the product and closes the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoPopup).performClick();
        assertTrue(page.isFinishing());
        assertTrue(new ProductStoreDao().selectedCategoryforsettings(page.categoryId, true).isEmpty());
    }
}
