/*
 * Lists the signed-in user's orders from "cart/<uid>", one list_single_order row per child showing
 * date, number and status. A separate value listener on the same path shows a toast whenever the
 * node has no children. Tapping a row restarts this activity beneath OrderDetailActivity, which it
 * hands that child's key as the "keyOrder" extra. Both the listener and the adapter are tied to the
 * user id read once in onCreate.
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

public class OrderActivity extends AppCompatActivity {

    FirebaseListAdapter<Order> mAdapter;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    String uid;
    String TAG = "order";
    ProgressBar loadingimage;
    Query orderQuery;
    ValueEventListener orderListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        uid = mAuth.getCurrentUser().getUid();
        ListView cartList = (ListView) findViewById(R.id.listOrderStatus);


        // addValueEventListener fires once with the current data and again after every change
        // under the path, so the empty toast can appear again whenever the last order goes away.
        orderQuery = mDatabase.child("cart").child(mAuth.getCurrentUser().getUid());
        orderListener = orderQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getChildrenCount counts only direct children, one per order; a missing node also
                // counts as zero and takes the toast branch.
                if (dataSnapshot.getChildrenCount() != 0) {

                    Log.d("test", "" + dataSnapshot.getChildrenCount());


                } else {
                    Toast.makeText(OrderActivity.this, "Order status empty", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                //Getting the data failed, log a message
                Log.w("ss", "LoadCartCancel", databaseError.toException());
            }
        });


        // Same "cart/<uid>" path as the listener above, so the toast and the list always describe
        // the same data.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("cart");

        Log.d("test", "");
        mAdapter = new FirebaseListAdapter<Order>(this, Order.class,
                R.layout.list_single_order,ref.child(uid)) {
            @Override
            protected void populateView(View view, Order order, int position) {

                Log.d("testest",""+mAdapter.getCount());
                Log.d("testest",""+order.getDate());

                ((TextView) view.findViewById(R.id.txt1)).setText(order.getDate());
                ((TextView) view.findViewById(R.id.txt2)).setText("Order ID : "+order.getNumber());
                ((TextView) view.findViewById(R.id.txt3)).setText("Status : "+order.getStatus());
            }
        };

        cartList.setAdapter(mAdapter);

        cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mAdapter.getRef(i).getKey();

                // A new instance of this activity is started first and the detail screen last, so
                // the detail shows on top and back returns to a fresh list; the current one is
                // finished.
                Intent j = new Intent(OrderActivity.this, OrderActivity.class);
                startActivity(j);

                showOrderDetail(i);
                finish();
            }
        });

    }

    /**
     * Turns a list position into that child's database key, shows the key in a toast and passes it
     * as "keyOrder". OrderDetailActivity reads that extra to choose which order to show. id must
     * be a valid row position, as the click listener supplies.
     */
    public void showOrderDetail(int id) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        Toast.makeText(this, "" + mAdapter.getRef(id).getKey(), Toast.LENGTH_SHORT).show();

        intent.putExtra("keyOrder", mAdapter.getRef(id).getKey());

        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.cleanup();
        orderQuery.removeEventListener(orderListener);
    }
}
