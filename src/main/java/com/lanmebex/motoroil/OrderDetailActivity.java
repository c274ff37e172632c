/*
 * Shows the line items of one order, read live from "users-order/<uid>/<keyOrder>". The order key
 * comes from the "keyOrder" intent extra that OrderActivity sets. Each child becomes a Cart that
 * fills one list_single_cart row with name, quantity, pack size, liter, proSpe and group.
 */
package com.lanmebex.motoroil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class OrderDetailActivity extends AppCompatActivity {

    FirebaseListAdapter<Cart> mAdapter;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        mAuth = FirebaseAuth.getInstance();
        Intent  intent  = getIntent();
        ListView orderDetailsList = (ListView) findViewById(R.id.orderDetailList);
        getSupportActionBar().setTitle("Order Details");

        // The path is scoped to the signed-in user, so only that user's orders can be reached from
        // here.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("users-order")
                .child(mAuth.getCurrentUser().getUid());
        mAdapter = new FirebaseListAdapter<Cart>(this, Cart.class,
                R.layout.list_single_cart, ref.child(intent.getStringExtra("keyOrder"))) {
            @Override
            protected void populateView(View view, Cart cart, int position) {


                ((TextView) view.findViewById(R.id.txt1)).setText(cart.getName());
                ((TextView) view.findViewById(R.id.txt2)).setText(" X " + cart.getQuantity());
                ((TextView) view.findViewById(R.id.txt3)).setText(cart.getPackPerCarton() + "/Per Carton");
                ((TextView) view.findViewById(R.id.txt4)).setText(cart.getLiter());
                ((TextView) view.findViewById(R.id.txt5)).setText(cart.getProSpe());
                ((TextView) view.findViewById(R.id.txt6)).setText(cart.getGroup());
            }
        };


        orderDetailsList.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.cleanup();
    }
}
