package com.lanmebex.motoroil;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static com.lanmebex.motoroil.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalogue, the cart, placing orders and following them. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    /**
     * Builds a cart line for product p001 with status "cart" and a fixed spec: Fully Synthetic,
     * 4L, Petrol, 6 per carton and API SN. Tests vary only the name and the quantity, and the
     * order-detail test expects these same values back in its row.
     */
    private static Cart line(String name, int quantity) {
        return new Cart("p001", quantity, "cart", name, "Fully Synthetic", "4L", "Petrol", 6, "API SN");
    }

    @Test
    public void catalogueShowsEveryProductAndItsImage() throws Exception {
        newDealer();
        // Only p001 gets an uploaded image. Row 0 should therefore show the loaded picture, and
        // row 1 should fall back to the lanmebex_img drawable.
        FirebaseStorage.getInstance().getReference("imageProduct/p001/product")
                .putFile(Uri.fromFile(new File("src/main/res/drawable/new2.png")));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.buttonProduct);
        ProductActivity products = next(main, ProductActivity.class);

        assertEquals(3, rows(products, R.id.productList));
        ListView list = (ListView) products.findViewById(R.id.productList);
        View withImage = list.getAdapter().getView(0, null, list);
        View without = list.getAdapter().getView(1, null, list);
        // The view inflated for row 0 is handed back as the convert view for row 1. This checks
        // that a reused view drops row 0's image rather than keeping it.
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals(Arrays.asList("Lanmebex Racing 10W-40", "Fully Synthetic", "Petrol", "API SN", "4L", "6/Bottle"),
                texts(withImage));
        assertEquals("4/Can", texts(without).get(5));

        ImageView image = (ImageView) withImage.findViewById(R.id.img);
        // The image arrives asynchronously, so this polls up to 100 times at 50 ms (about 5
        // seconds), calling idle between tries.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(image.getDrawable());
        // A drawable that was not created from the placeholder resource means the uploaded file
        // was actually loaded.
        assertNotEquals(R.drawable.lanmebex_img, shadowOf(image.getDrawable()).getCreatedFromResId());
        ImageView fallback = (ImageView) without.findViewById(R.id.img);
        assertEquals(R.drawable.lanmebex_img, shadowOf(fallback.getDrawable()).getCreatedFromResId());
        // Running queued work first lets any load still pending for the view's earlier row 0
        // finish, so the check below would catch it overwriting row 1's fallback.
        idle();
        ImageView recycledImage = (ImageView) recycled.findViewById(R.id.img);
        assertEquals(R.drawable.lanmebex_img, shadowOf(recycledImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void accountStatusDialogs() {
        String uid = newDealer();
        // The status is written before the screen starts. The product screen answers with a dialog
        // whose positive button leads to MainActivity.
        write("user-status/" + uid, "Pending");
        ProductActivity products = start(ProductActivity.class);
        assertEquals("Your Account is currently under verification", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        next(products, MainActivity.class);

        // This is written while the screen is still open, so the status must be followed live.
        // Suspended raises a second dialog, whose positive button finishes the screen and opens
        // FeedbackActivity.
        write("user-status/" + uid, "Suspended");
        assertEquals("Your Account is suspended", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(products.isFinishing());
        next(products, FeedbackActivity.class);
    }

    @Test
    public void purchaseDialogAddsToCart() {
        String uid = newDealer();
        ProductActivity products = start(ProductActivity.class);
        // In key order, row 1 is product p002. Its dialog offers quantities from 1 to 100.
        tapRow(products, R.id.productList, 1);
        assertEquals("Order Confirmation", dialogTitle());
        assertEquals("Lanmebex Diesel 15W-40", ((TextView) dialog().findViewById(R.id.textViewProName)).getText().toString());
        NumberPicker quantity = (NumberPicker) dialog().findViewById(R.id.numberPicker);
        assertEquals(1, quantity.getMinValue());
        assertEquals(100, quantity.getMaxValue());
        quantity.setValue(3);
        press(DialogInterface.BUTTON_POSITIVE);

        // A fresh dealer's cart holds only this one line, so the first child under the push key is
        // the line just added.
        Cart cart = read("cart-users/" + uid).getChildren().iterator().next().getValue(Cart.class);
        assertEquals("p002", cart.getProductID());
        assertEquals(3, cart.getQuantity());
        assertEquals("cart", cart.getStatus());
        assertEquals("Lanmebex Diesel 15W-40", cart.getName());
        assertEquals(4, cart.getPackPerCarton());
        assertEquals("API CI-4", cart.getProSpe());

        shadowOf(products).clickMenuItem(R.id.actionCart);
        next(products, CartActivity.class);
    }

    @Test
    public void confirmPlacesTheOrder() {
        String uid = newDealer();
        db("cart-users/" + uid).push().setValue(line("Oil A", 2));
        db("cart-users/" + uid).push().setValue(line("Oil B", 5));
        // The counter is read before confirming. For example, a stored 41 must become 42, and the
        // new order's number must be the string "42".
        long counter = (Long) read("cartRunNumber").getValue();
        CartActivity cart = start(CartActivity.class);
        assertEquals(2, rows(cart, R.id.cartList));
        click(cart, R.id.buttonConfirmSubmit);

        assertEquals(counter + 1, read("cartRunNumber").getValue());
        DataSnapshot order = read("cart/" + uid).getChildren().iterator().next();
        assertEquals(String.valueOf(counter + 1), order.child("number").getValue());
        assertEquals("Pending", order.child("status").getValue());
        // The date has two-digit day and month fields, a four-digit year and 12-hour time with AM
        // or PM, as in 01-03-2017 02:30 PM.
        assertTrue(order.child("date").getValue().toString().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d (AM|PM)"));
        Iterator<DataSnapshot> lines = read("users-order/" + uid + "/" + order.getKey()).getChildren().iterator();
        assertEquals("Oil A", lines.next().getValue(Cart.class).getName());
        assertEquals(5, lines.next().getValue(Cart.class).getQuantity());
        // Placing the order empties the dealer's cart node.
        assertNull(read("cart-users/" + uid).getValue());
        assertTrue(ShadowToast.showedToast("Successfull submit!"));
    }

    @Test
    public void deleteOneLineRemoveAllAndEmptyCart() {
        String uid = newDealer();
        db("cart-users/" + uid).push().setValue(line("Oil A", 2));
        db("cart-users/" + uid).push().setValue(line("Oil B", 5));
        CartActivity cart = start(CartActivity.class);
        // Tapping row 0 asks before deleting Oil A, which leaves Oil B as the only row.
        tapRow(cart, R.id.cartList, 0);
        assertEquals("Delete item?", dialogTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows(cart, R.id.cartList));
        assertEquals("Oil B", row(cart, R.id.cartList, 0).get(0));

        db("cart-users/" + uid).push().setValue(line("Oil C", 1));
        idle();
        assertEquals(2, rows(cart, R.id.cartList));
        // Remove clears the whole cart-users node for the dealer and closes the screen.
        click(cart, R.id.buttonRemoveCart);
        assertNull(read("cart-users/" + uid).getValue());
        assertTrue(cart.isFinishing());

        // A cart screen started on an empty cart shows a toast and finishes itself.
        CartActivity empty = start(CartActivity.class);
        assertEquals("Cart is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void orderStatusListsOrdersAndOpensOne() {
        String uid = newDealer();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.buttonOrder);
        next(main, OrderActivity.class);
        // With nothing under cart/<uid>, the status screen shows a toast instead of a list.
        assertEquals("Order status empty", ShadowToast.getTextOfLatestToast());

        write("cart/" + uid + "/-first", new Order("1001", "01-03-2017 02:30 PM", "Pending"));
        write("cart/" + uid + "/-second", new Order("1002", "02-03-2017 09:15 AM", "Delivered"));
        // The key "-first" sorts before "-second", so row 1 is order 1002. Tapping it must pass
        // "-second" as the keyOrder extra.
        OrderActivity orders = start(OrderActivity.class);
        assertEquals(Arrays.asList("02-03-2017 09:15 AM", "Order ID : 1002", "Status : Delivered"),
                row(orders, R.id.listOrderStatus, 1));
        tapRow(orders, R.id.listOrderStatus, 1);
        assertEquals("-second", next(orders, OrderDetailActivity.class).getIntent().getStringExtra("keyOrder"));
        next(orders, OrderActivity.class);
    }

    @Test
    public void orderDetailListsTheOrdersLines() {
        String uid = newDealer();
        write("users-order/" + uid + "/-order/-a", line("Oil A", 2));
        write("users-order/" + uid + "/-other/-b", line("Oil B", 5));
        // Only lines under the key named by keyOrder are listed, so Oil B under -other is left
        // out.
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra("keyOrder", "-order"));
        assertEquals(1, rows(detail, R.id.orderDetailList));
        // The quantity shows as " X 2" and the pack count as "6/Per Carton".
        assertEquals(Arrays.asList("Oil A", " X 2", "6/Per Carton", "4L", "API SN", "Petrol"),
                row(detail, R.id.orderDetailList, 0));
    }

    @Test
    public void historyListsPastOrders() {
        String uid = newDealer();
        HistoryActivity none = start(HistoryActivity.class);
        assertEquals("No History", ShadowToast.getTextOfLatestToast());

        // This is written after the empty history screen has shown its toast. The still-open
        // screen must pick the order up and list it.
        write("cart-history/" + uid + "/-done", new Order("990", "05-01-2017 10:00 AM", "Completed"));
        assertEquals(Arrays.asList("05-01-2017 10:00 AM", "Order ID : 990", "Status : Completed"),
                row(none, R.id.listHistory, 0));
        MainActivity main = start(MainActivity.class);
        click(main, R.id.buttonHistory);
        HistoryActivity history = next(main, HistoryActivity.class);
        tapRow(history, R.id.listHistory, 0);
        assertEquals("-done", next(history, OrderDetailActivity.class).getIntent().getStringExtra("keyOrder"));
    }

    @Test
    public void closedScreensStopFollowingTheirData() {
        String uid = newDealer();
        db("cart-users/" + uid).push().setValue(line("Oil A", 2));
        write("cart/" + uid + "/-first", new Order("1001", "01-03-2017 02:30 PM", "Pending"));
        write("cart-history/" + uid + "/-done", new Order("990", "05-01-2017 10:00 AM", "Completed"));
        write("users-order/" + uid + "/-first/-a", line("Oil A", 2));
        write("users-notify/" + uid + "/-a", new Notify("01-03-2017 02:30 PM", "Born To Race", "No", "Welcome", "Welcome"));
        write("users/" + uid, new User("Ali", "0123456789", "ali@motor.com", "Ali Motor", "SSM-1", "1 Jalan Besar",
                "75000", "Melaka", "Malaysia", "062222222", "063333333", "0191234567", "LMB2017", "ali@shop.com"));
        // Each screen is opened on a full data set and then closed. Every path those screens
        // follow is then changed, and none of them may react.
        CartActivity cart = openAndClose(CartActivity.class, new Intent());
        OrderActivity orders = openAndClose(OrderActivity.class, new Intent());
        HistoryActivity history = openAndClose(HistoryActivity.class, new Intent());
        ProductActivity products = openAndClose(ProductActivity.class, new Intent());
        OrderDetailActivity detail = openAndClose(OrderDetailActivity.class, new Intent().putExtra("keyOrder", "-first"));
        NotificationActivity notifications = openAndClose(NotificationActivity.class, new Intent());
        openAndClose(UserProfileActivity.class, new Intent());
        // Resetting here means only toasts and dialogs raised after the screens closed are
        // counted.
        ShadowToast.reset();
        ShadowDialog.reset();
        int lastId = cart.lastId;

        for (String path : new String[]{"cart-users/", "cart/", "cart-history/", "users-order/", "users-notify/", "users/"}) {
            write(path + uid, null);
        }
        write("user-status/" + uid, "Suspended");
        // The run number moves five past cart.lastId. The closed cart screen must keep its old
        // value.
        write("cartRunNumber", lastId + 5);
        // p009 exists only while the counts are read. A product list that was still following
        // would show 4 rows instead of 3.
        write("product/p009", line("Oil Z", 1));
        // Every node has been deleted by now, yet the closed screens must keep the single row each
        // had and the three products.
        List<Integer> rows = Arrays.asList(orders.mAdapter.getCount(), history.mAdapter.getCount(),
                detail.mAdapter.getCount(), notifications.mAdapter.getCount(), products.mAdapter.getCount());
        write("product/p009", null);
        assertEquals(Arrays.asList(1, 1, 1, 1, 3), rows);
        assertEquals(lastId, cart.lastId);
        // Open screens would show a toast for emptied lists and a dialog for the Suspended status,
        // so none of either may appear.
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
