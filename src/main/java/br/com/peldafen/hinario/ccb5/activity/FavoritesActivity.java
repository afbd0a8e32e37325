/*
 * Shows the favourite dictionary entries as a plain title list and hands a chosen entry to the
 * detail screen through the preferences rather than the intent. The entry list and the adapter are
 * rebuilt together in onResume, so a list position indexes the same entry in favorites that the
 * click listener reads.
 */
package br.com.peldafen.hinario.ccb5.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import br.com.peldafen.hinario.ccb5.R;
import br.com.peldafen.hinario.ccb5.config.DictionaryConfig;
import br.com.peldafen.hinario.ccb5.model.Dictionary;
import br.com.peldafen.hinario.ccb5.repository.DictionaryRepository;
import br.com.lanlelin.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the favourite entries by title; choosing one opens it on the detail screen, whose back and
 * up return here.
 */
public class FavoritesActivity extends AppCompatActivity {
    private DictionaryRepository repository;
    private ListView listView;
    private List<Dictionary> favorites = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.theme)));

        // The repository works on the dictionary table; the list stays empty until onResume fills
        // it.
        repository = new DictionaryRepository(this, DictionaryConfig.TABLE_NAME);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen id is stored under currentIdIntDictionary before startActivity; the
                // intent itself carries only the source screen.
                new SharedPreferencesUtils(FavoritesActivity.this)
                        .putInt("currentIdIntDictionary", favorites.get(position).getId());
                Intent intent = new Intent(FavoritesActivity.this, DictionaryDetailActivity.class);
                intent.putExtra("SOURCE_SCREEN", "FAVORITES_SCREEN");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each return, so stars changed on the detail screen show here.
        favorites = repository.findFavorites();
        List<String> titles = new ArrayList<>();
        for (Dictionary favorite : favorites) {
            titles.add(favorite.getTitle());
        }
        // A new adapter replaces the old one on every resume; titles keep the id order that
        // findFavorites returns.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
