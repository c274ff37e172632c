/*
 * Lists the signed-in user's past orders from "cart-history/<uid>". A value listener on that path
 * reports only the empty case, with a "No History" toast, while a FirebaseListAdapter draws each
 * Order's date, number and status. Tapping a row passes that row's database key as "keyOrder" to
 * OrderDetailActivity. onDestroy detaches the adapter and the listener.
 */
package com.lanmebex.motoroil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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

public class HistoryActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;

    String uid;
    String TAG = "order";

    FirebaseListAdapter<Order> mAdapter;

    ProgressBar loadingimage;
    Query historyQuery;
    ValueEventListener historyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Read once when the screen is created; a signed-in user is required.
        uid = mAuth.getCurrentUser().getUid();

        ListView cartList = (ListView) findViewById(R.id.listHistory);


        historyQuery = mDatabase.child("cart-history").child(mAuth.getCurrentUser().getUid());

        // Watches the same path as the adapter. The adapter alone would just show an empty list,
        // so this listener adds a message for the empty case.
        historyListener = historyQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getChildrenCount() != 0) {
                    Log.d("test", "" + dataSnapshot.getChildrenCount());

                } else {

                    // Shown on each change that leaves the path empty, not only on the first load.
                    Toast.makeText(HistoryActivity.this, "No History", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w("ss", "LoadCartCancel", databaseError.toException());
            }
        });

        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("cart-history");

        Log.d("test", "");

        // ref.child(uid) is the same cart-history/<uid> path that historyQuery watches.
        mAdapter = new FirebaseListAdapter<Order>(this, Order.class, R.layout.list_single_order, ref.child(uid)) {
            @Override
            protected void populateView(View view, Order model, int i) {
                ((TextView) view.findViewById(R.id.txt1)).setText(model.getDate());
                ((TextView) view.findViewById(R.id.txt2)).setText("Order ID : " + model.getNumber());
                ((TextView) view.findViewById(R.id.txt3)).setText("Status : " + model.getStatus());
            }
        };

        cartList.setAdapter(mAdapter);

        cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showOrderDetail(i);
            }
        });
    }

    public void showOrderDetail(int i) {
        Intent orderDetailIntent = new Intent(HistoryActivity.this, OrderDetailActivity.class);
        Toast.makeText(HistoryActivity.this, "" + mAdapter.getRef(i).getKey(), Toast.LENGTH_SHORT).show();
        // The key passed is the child name under cart-history/<uid>, not the order number shown in
        // the row.
        orderDetailIntent.putExtra("keyOrder", mAdapter.getRef(i).getKey());
        startActivity(orderDetailIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the adapter and the listener so no database callbacks reach the destroyed
        // activity.
        mAdapter.cleanup();
        historyQuery.removeEventListener(historyListener);
    }
}
