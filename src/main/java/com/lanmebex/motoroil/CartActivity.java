/*
 * Shows the signed-in user's cart from "cart-users/<uid>" and turns it into an order. A
 * FirebaseListAdapter draws the entries. A separate listener on the same path toggles the buttons
 * and closes the screen once the cart is empty, and a second listener keeps lastId one above the
 * stored "cartRunNumber". Confirming writes the new counter and an Order under "cart/<uid>/<key>",
 * copies each cart entry under "users-order/<uid>/<key>", then deletes the cart. Tapping an entry
 * asks before deleting it, and onDestroy detaches the adapter and both listeners.
 */
package com.lanmebex.motoroil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CartActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;

    Button btnConfirmPlaceOrder, btnRemove;
    FirebaseListAdapter<Cart> mAdapter;
    ProgressBar loadingimage;
    int ttlRow;
    /**
     * The next order number, one above the last value read from cartRunNumber; it stays 0 until
     * that listener first fires.
     */
    int lastId;
    Query cartQuery, counterQuery;
    ValueEventListener cartListener, counterListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        ttlRow = 0;

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        getSupportActionBar().setTitle("Shopping Cart");

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("cart-users");


        btnConfirmPlaceOrder = (Button) findViewById(R.id.buttonConfirmSubmit);
        btnRemove = (Button) findViewById(R.id.buttonRemoveCart);

        ListView cartList = (ListView) findViewById(R.id.cartList);

        // A signed-in user is a precondition here and in the handlers below, because getUid() is
        // called on the current user.
        mAdapter = new FirebaseListAdapter<Cart>(this, Cart.class, R.layout.list_single_cart, ref.child(mAuth
                .getCurrentUser().getUid())) {
            @Override
            protected void populateView(View v, Cart model, int position) {
                ((TextView) v.findViewById(R.id.txt1)).setText(model.getName());
                ((TextView) v.findViewById(R.id.txt2)).setText(" X " + model.getQuantity());
                ((TextView) v.findViewById(R.id.txt3)).setText(model.getPackPerCarton() + "/");
                ((TextView) v.findViewById(R.id.txt4)).setText(model.getLiter());
                ((TextView) v.findViewById(R.id.txt5)).setText(model.getProSpe());
                ((TextView) v.findViewById(R.id.txt6)).setText(model.getGroup());
            }
        };

        cartQuery = mDatabase.child("cart-users").child(mAuth.getCurrentUser().getUid());

        // Every change to the cart path reaches this listener, including the removals done by
        // confirm, clear and the delete prompt. A child count of zero ends the activity through
        // closeEmptyCart.
        cartListener = cartQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() != 0) {
                    Log.d("test", "" + dataSnapshot.getChildrenCount());
                    btnConfirmPlaceOrder.setVisibility(View.VISIBLE);
                    btnRemove.setVisibility(View.VISIBLE);
                } else {
                    // Stops the adapter listening before the screen closes.
                    mAdapter.cleanup();
                    btnRemove.setVisibility(View.INVISIBLE);
                    btnConfirmPlaceOrder.setVisibility(View.INVISIBLE);
                    closeEmptyCart();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("ss", "LoadCartCancel", databaseError.toException());

            }
        });

        cartList.setAdapter(mAdapter);

        cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getRef(i) is the database reference behind the tapped row, so its key is the
                // child name under cart-users/<uid> that promptDelete removes.
                promptDelete(mAdapter.getRef(i).getKey());
            }
        });

        // push() only makes a unique key on the device and writes nothing. The same key is later
        // used both for the Order under cart/<uid> and for the item group under users-order/<uid>.
        final String cartKey = mDatabase.child("cart").child(mAuth.getCurrentUser().getUid()).push().getKey();
        counterQuery = mDatabase.child("cartRunNumber");
        counterListener = counterQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The counter node must hold an integer, stored as any value whose text parses.
                // For example, a stored value of 41 gives lastId 42.
                lastId = Integer.parseInt(dataSnapshot.getValue().toString()) + 1;
                Log.d("asd", lastId + "ss");
                Log.d("asd1", dataSnapshot.getValue().toString());
                // The confirm button is shown once an order number is known.
                btnConfirmPlaceOrder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("ss", "loadPost:onCancelled", databaseError.toException());
            }
        });

        btnConfirmPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new number is stored before the order is written. The counter listener then
                // sees it and moves lastId on for the next confirm. For example, lastId 42 is
                // written, the listener reads 42, and lastId becomes 43.
                mDatabase.child("cartRunNumber").setValue(lastId);
                Order odr = new Order(String.valueOf(lastId), getCurrentDate(), "Pending");
                mDatabase.child("cart").child(mAuth.getCurrentUser().getUid()).child(cartKey).setValue(odr);

                // Copies each row the adapter holds right now, as a Cart, under its own push key
                // inside the order's key.
                for (int i = 0; i <= mAdapter.getCount() - 1; i++) {
                    mDatabase.child("users-order").child(mAuth.getCurrentUser().getUid()).child(cartKey).push()
                            .setValue(mAdapter.getItem(i));
                }
                // Removing the cart also fires the cart listener's empty branch, which cleans up
                // the adapter.
                ref.child(mAuth.getCurrentUser().getUid()).removeValue();
                btnConfirmPlaceOrder.setVisibility(View.INVISIBLE);
                finish();
                // finish() only schedules the close, so this toast is still shown.
                alertSubmitted();
            }
        });

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ref.child(mAuth.getCurrentUser().getUid()).removeValue();
                finish();
            }
        });
    }

    public void promptDelete(final String deleteID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Delete item?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes a single entry. The adapter and the cart listener then update
                        // from the database change.
                        FirebaseDatabase.getInstance().getReference().child("cart-users").child(mAuth.getCurrentUser()
                                .getUid()).child(deleteID).removeValue();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    public void confirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Empty Cart. Continue Shoping?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.create().show();
    }

    public void closeEmptyCart() {
        Toast.makeText(this, "Cart is empty", Toast.LENGTH_SHORT).show();
        finish();
    }

    public void alertSubmitted() {
        Toast.makeText(this, "Successfull submit!", Toast.LENGTH_SHORT).show();
    }

    public String getCurrentDate() {
        // The format is day-month-year, then hour on a 12-hour clock, minutes and an AM/PM marker.
        DateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        dateFormatter.setLenient(false);
        return dateFormatter.format(new Date());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter and both listeners keeps database callbacks from reaching the
        // destroyed activity.
        mAdapter.cleanup();
        cartQuery.removeEventListener(cartListener);
        counterQuery.removeEventListener(counterListener);
    }
}
