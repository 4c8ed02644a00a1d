/*
 * Lists every word that has at least one row in the learn table, using WordsListAdapter in a
 * vertical RecyclerView. When there are none it shows an empty-state text instead, and the back
 * button closes the screen.
 */
package co.midatix.brilliant.Views.Words;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.sqlite.Database;

import com.appsee.Appsee;

import java.util.ArrayList;

public class WordsListActivity extends AppCompatActivity implements View.OnClickListener {
    public LinearLayoutManager layoutManager;
    public WordsListAdapter adapter;
    public RecyclerView rv;
    private ImageView btnBack;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_words_list);

        if(Config.recordOrNot) Appsee.start();

        Database db=new Database(WordsListActivity.this);
        db.open();
        // The where clause keeps only words whose id appears as a word value in learn. The
        // database is closed before any view is touched.
        ArrayList<WordModel> words=db.getWords(" where id in (select word from learn)");
        db.close();
        tvEmpty=findViewById(R.id.tvEmpty);
        btnBack=findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this::onClick);
        // The RecyclerView is only looked up and wired when there are words, so rv and adapter
        // stay null on the empty path.
        if(words.size()>0){
            rv=findViewById(R.id.rv);
            layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            adapter=new WordsListAdapter(WordsListActivity.this,words);

            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);
            tvEmpty.setVisibility(View.GONE);
        }else {
            tvEmpty.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btnBack){
            finish();
        }
    }
}
