/*
 * Shows the signed-in user's notifications as a live list read from "users-notify/<uid>". A
 * FirebaseListAdapter watches that node, turns each child into a Notify and fills one
 * list_two_line row per child, so the list follows database changes without further code here. The
 * user id is read once in onCreate and fixes the path for the life of the activity.
 */
package com.lanmebex.motoroil;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class NotificationActivity extends AppCompatActivity {

    FirebaseListAdapter<Notify> mAdapter;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Assumes a user is signed in; getCurrentUser returns null otherwise, and this line then
        // throws before any view is bound.
        uid = mAuth.getCurrentUser().getUid();
        ListView notifyList = (ListView) findViewById(R.id.listNotify);

        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("users-notify");

        // Each child under "users-notify/<uid>" becomes one row in the database's child order;
        // Notify's empty constructor is what lets the adapter build each item.
        mAdapter = new FirebaseListAdapter<Notify>(this, Notify.class,
                R.layout.list_two_line,ref.child(uid)) {
            @Override
            protected void populateView(View view, Notify notify, int position) {

                Log.d("hello",""+mAdapter.getCount());
                Log.d("hello1s",""+notify.getCreatedDate());

                ((TextView) view.findViewById(R.id.txt)).setText(notify.getTitle());
                ((TextView) view.findViewById(R.id.txt1)).setText(notify.getCreatedDate());
                ((TextView) view.findViewById(R.id.txtDate)).setText(notify.getDesc());
            }
        };

        notifyList.setAdapter(mAdapter);

        notifyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // getRef(i) gives the database reference of the child behind row i, because rows
                // and children share the same order.
                mAdapter.getRef(i).getKey();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.cleanup();
    }
}
