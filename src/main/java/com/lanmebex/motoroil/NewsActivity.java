/*
 * Shows a fixed list of news items held in three arrays that are read by the same index. listNews
 * binds CustomList to the ListView. Tapping a row opens a dialog built from news_dialog with the
 * title, detail and image at that position, and also shows a toast naming the title. Nothing is
 * loaded from the network.
 */
package com.lanmebex.motoroil;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class NewsActivity extends AppCompatActivity {
    ListView list;
    /**
     * titles, details and imageId are read by the same index, so they must stay the same length
     * and order.
     */
    String[] titles = {
            "LANMEBEX Automotive Academic",
            "19th February 2017 at MIMC Melaka. "
    };
    String[] details = {
            "Peoject 2017 LANMEBEX Automotive Academic will start launching in this year",
            "Get Ready for SAM WHEELY MOTOPRIX Final Round And poket bike rac"
    };
    Integer[] imageId = {
            R.drawable.new1,
            R.drawable.new2
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        listNews();
    }

    public void listNews(){
        // The adapter takes its arguments in the order titles, imageId, details, which differs
        // from the order the fields are declared in.
        CustomList adapter = new CustomList(this, titles, imageId, details);
        list=(ListView)findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
                showNews(position);
                // position is the tapped row's index, which is valid in all three arrays while
                // their lengths match.
                Toast.makeText(getApplicationContext(), "You Clicked at " +titles[position], Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showNews(int i){
        // The view is inflated without a parent because the dialog hosts it through setView.
        View promptView = LayoutInflater.from(this).inflate(R.layout.news_dialog, null);

        TextView t1=(TextView)promptView.findViewById(R.id.textViewNewsTittle);
        t1.setText(titles[i]);
        TextView t2 =(TextView)promptView.findViewById(R.id.textViewNewsDetail);
        t2.setText(details[i]);
        ImageView iv1 = (ImageView)promptView.findViewById(R.id.imageView4);
        // imageId holds drawable resource ids, so the image is set by resource rather than by
        // bitmap.
        iv1.setImageResource(imageId[i]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("News")
                .setView(promptView)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
