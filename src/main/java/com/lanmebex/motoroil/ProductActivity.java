/*
 * Shows the whole product catalogue and lets the user add products to a cart. A
 * FirebaseListAdapter binds every child of "product" to a row, and each row fetches its image from
 * storage at "imageProduct/<pid>/product", using a built-in drawable when that fails. Tapping a
 * row opens a purchase dialog whose quantity is pushed as a new Cart under "cart-users/<uid>". A
 * live listener on "user-status/<uid>" shows a blocking dialog when the account is "Pending" or
 * "Suspended", and the menu's cart action opens CartActivity.
 */
package com.lanmebex.motoroil;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class ProductActivity extends AppCompatActivity {


    /**
     * Shared by the list and by showPurchaseDialog, which reads the product at the tapped position
     * from it.
     */
    FirebaseListAdapter<Product> mAdapter;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    /**
     * Storage root for product images; both the rows and the dialog build "<pid>/product" under
     * it.
     */
    private StorageReference mStorageRef;
    /**
     * Progress bar from the activity layout, hidden as soon as any row is bound.
     */
    ProgressBar loadingimage ;
    Query statusQuery;
    ValueEventListener statusListener;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the cart item is handled here; every item still goes on to super, and its result is
        // returned.
        if (item.getItemId() == R.id.actionCart) {
            Intent intentCart = new Intent(this, CartActivity.class);
            startActivity(intentCart);

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        mAuth = FirebaseAuth.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mStorageRef = FirebaseStorage.getInstance().getReference("imageProduct");


        mStorageRef.child(mAuth.getCurrentUser().getUid()+"/users");

        ListView productView = (ListView) findViewById(R.id.productList);



        // The whole "product" node is bound with no query or filter, so every child becomes one
        // row.
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("product");

        mAdapter = new FirebaseListAdapter<Product>(this, Product.class,
                R.layout.list_single_product, ref) {
            @Override
                protected void populateView(View view, final Product product, int position) {


                ((TextView) view.findViewById(R.id.txt1)).setText(product.getName());
                ((TextView) view.findViewById(R.id.txt2)).setText(product.getSpecification());
                ((TextView) view.findViewById(R.id.txt3)).setText(product.getGroup());
                ((TextView) view.findViewById(R.id.txt4)).setText(product.getProSpe());
                ((TextView) view.findViewById(R.id.txt5)).setText(product.getLiter());
                ((TextView) view.findViewById(R.id.txt6)).setText(product.getPackPerCarton() + "/" + product.getUnit());


                final ImageView productImg = (ImageView) view.findViewById(R.id.img);

                // getDownloadUrl runs asynchronously. On success Glide loads the URL into the
                // ImageView captured for this row; on failure, for example when no file exists at
                // the path, the default drawable is set. A result that comes after the row view
                // was reused for another product is dropped.
                productImg.setTag(R.id.img, product.getPid());
                mStorageRef.child(product.getPid()+"/product").getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        if (product.getPid().equals(productImg.getTag(R.id.img)))
                            Glide.with(getApplicationContext()).load(uri).into(productImg);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // fall back to the default product image
                        exception.getMessage();
                        if (product.getPid().equals(productImg.getTag(R.id.img)))
                            productImg.setImageResource(R.drawable.lanmebex_img);
                    }
                });


                // Looked up on the activity rather than on the row view, so the first row to bind
                // hides the spinner for the whole screen.
                loadingimage = (ProgressBar) findViewById(R.id.progressBar2);


                loadingimage.setVisibility(View.INVISIBLE);
            }
        };

        productView.setAdapter(mAdapter);

        productView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The tapped position is all the dialog needs, because it reads every product
                // value from the adapter.
                showPurchaseDialog(i);

                Log.d("haha", mAdapter.getItem(i).getName().toString());
            }
        });

        // Reads the account status as a single value under "user-status/<uid>", not a list; the
        // listener fires once at start and again on every change until onDestroy removes it.
        statusQuery = mDatabase.child("user-status")
                .child(mAuth.getCurrentUser().getUid());
        statusListener = statusQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.w("ss", "loadPost:onCancelled" + dataSnapshot.getValue());

                // A missing node yields a null value and shows nothing; any status other than the
                // two checked below also shows nothing.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    // The string comparisons are exact and case-sensitive, so "pending" would not
                    // match.
                    if ("Pending".equals(dataSnapshot.getValue().toString())) {

                        approveDialog();

                    } else
                     if ((dataSnapshot.getValue().toString().equals("Suspended"))) {

                        suspendDialog();
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                //Getting the data failed, log a message
                Log.w("aa", "loadPost:onCancelled", databaseError.toException());
            }
        });


    }

    /**
     * Shows a fixed message that back and outside taps cannot close; only OK dismisses it.
     */
    public void stockArrangeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Stock in arranging")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }


                });

        builder.create().show();

    }


    /**
     * The dialog cannot be cancelled, so the only way out is OK, which starts MainActivity. This
     * activity is not finished, so it stays on the back stack.
     */
    public void approveDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Your Account is currently under verification")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(ProductActivity.this, MainActivity.class);
                        startActivity(intent);


                    }


                });

        builder.create().show();

    }

    /**
     * Ok finishes this screen and opens FeedbackActivity; finish() only marks the activity for
     * closing, so the startActivity call after it still runs. Cancel has an empty handler, and the
     * dialog button alone closes the dialog, leaving the user on the catalogue.
     */
    public void suspendDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Your Account is suspended")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent intent = new Intent(ProductActivity.this, FeedbackActivity.class);
                        startActivity(intent);


                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }

                });
        builder.create().show();
    }

    /**
     * Builds the purchase dialog for the product at position id: inflates purchase_dialog, fills
     * its text views and image, and offers a quantity picker. "Add to cart" turns the choice into
     * a Cart written under the user's "cart-users" node.
     */
    public void showPurchaseDialog(int id) {

        LayoutInflater factory = LayoutInflater.from(this);

        final View view = factory.inflate(R.layout.purchase_dialog, null);


        final NumberPicker np = (NumberPicker) view.findViewById(R.id.numberPicker);
        // The range is 1 to 100, so the stored quantity is always at least 1 and never above 100.
        np.setMinValue(1);
        np.setMaxValue(100);
        // The product's reference is captured now so that its key can be stored in the cart entry
        // when the button is pressed.
        final DatabaseReference productRef = mAdapter.getRef(id);


        // Resets the field to the same "imageProduct" root used in onCreate.
        mStorageRef = FirebaseStorage.getInstance().getReference("imageProduct");

        final StorageReference storageReference = mStorageRef.child(mAdapter.getItem(id).getPid()+"/product");

        storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                final ImageView productImg = (ImageView) view.findViewById(R.id.imageView4);

                Glide.with(getApplicationContext())
                        .load(uri)
                        .signature(new StringSignature((Long.toString(System.currentTimeMillis()))))
                        .into(productImg );

                }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // On failure the dialog's image keeps whatever the layout defines.
                exception.getMessage();

            }
        });

        final TextView nameText = (TextView) view.findViewById(R.id.textViewProName);
        nameText.setText(mAdapter.getItem(id).getName().toString());
        // Lets a name longer than the view scroll inside the TextView.
        nameText.setMovementMethod(new ScrollingMovementMethod());
        final TextView specificationText = (TextView) view.findViewById(R.id.textViewType);
        specificationText.setText(mAdapter.getItem(id).getSpecification().toString());
        final TextView groupText = (TextView) view.findViewById(R.id.textViewSpec);
        groupText.setText(mAdapter.getItem(id).getGroup().toString());
        final TextView proText = (TextView) view.findViewById(R.id.textViewPro);
        proText.setText(mAdapter.getItem(id).getProSpe().toString());
        final TextView literText = (TextView) view.findViewById(R.id.textViewLiter);
        literText.setText(mAdapter.getItem(id).getLiter().toString());
        final TextView ppcText = (TextView) view.findViewById(R.id.textViewPPC);
        // Same pack and unit format as the list rows, for example "12/X".
        ppcText.setText(mAdapter.getItem(id).getPackPerCarton() + "/" + mAdapter.getItem(id).getUnit());

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Order Confirmation")
                .setView(view)
                .setPositiveButton("Add to cart", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Arguments, in order: the product's database key, the picked quantity,
                        // the fixed string "cart", then name, specification, liter, group, pack
                        // per carton and proSpe read from the adapter at position id.
                        final Cart cart = new Cart(productRef.getKey(), np.getValue(), "cart" ,mAdapter.getItem(id).getName(),
                                mAdapter.getItem(id).getSpecification(),mAdapter.getItem(id).getLiter(),
                                mAdapter.getItem(id).getGroup(),mAdapter.getItem(id).getPackPerCarton(),
                                mAdapter.getItem(id).getProSpe());

                        // push() makes a new unique child key on every call, so adding the same
                        // product twice makes two separate entries rather than one merged entry.
                        mDatabase.child("cart-users").child(mAuth.getCurrentUser().getUid()).push().setValue(cart);

                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Closes the dialog without writing anything to the database.
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.cleanup();
        statusQuery.removeEventListener(statusListener);
    }
}
