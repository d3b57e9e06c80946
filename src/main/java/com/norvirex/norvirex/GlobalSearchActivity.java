/*
 * Lists backend search results for the kind named by the extra_search_type extra. onCreate binds
 * the list once, drawing each result as a match row. Pressing the keyboard's search action sends
 * the trimmed text to the search endpoint under the global_search tag. The answer's array, or null
 * after an error toast, then goes to SectionListFragment.showList.
 */
package com.norvirex.norvirex;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvirex.android.util.CommonUtils;
import com.norvirex.android.view.EditText;
import com.norvirex.norvirex.api.ApiCallManager;
import com.norvirex.norvirex.api.CallbackAdapter;
import com.norvirex.norvirex.api.response.BaseResponse;
import com.norvirex.norvirex.api.response.ErrorResponse;
import com.norvirex.norvirex.tournament.SectionListFragment;
import com.norvirex.norvirex.tournament.TournamentMatchesFragment;

import org.json.JSONArray;
import org.json.JSONException;

/** Searches the backend, for the kind named by "extra_search_type" (matches), and lists what it finds. */
public class GlobalSearchActivity extends AppCompatActivity {

    private SectionListFragment.RowAdapter adapter;
    private View emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);
        emptyText = findViewById(R.id.tvEmpty);
        // The row function is the match row whatever search type the intent names.
        adapter = SectionListFragment.bindList(findViewById(R.id.rvItems), TournamentMatchesFragment::matchRow);
        final EditText searchText = findViewById(R.id.edtSearch);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the editor keeps its default handling for
                // them.
                if (actionId != EditorInfo.IME_ACTION_SEARCH)
                    return false;
                search(searchText.getText().toString().trim());
                return true;
            }
        });
    }

    private void search(String text) {
        // Cancelling the previous search first keeps a slow earlier answer from replacing the list
        // of a newer query. ApiCallManager reports nothing for cancelled calls.
        ApiCallManager.cancelCall("global_search");
        // A guest sends an empty api-key, since getAccessToken returns an empty string when no
        // user is signed in.
        ApiCallManager.enqueue("global_search", NorviRex.apiClient.globalSearch(CommonUtils.getDeviceId(this), NorviRex.getApp().getAccessToken(),
                getIntent().getStringExtra("extra_search_type"), text), new CallbackAdapter() {
            @Override
            public void onApiResponse(ErrorResponse error, BaseResponse response) {
                // found stays null on an error or when reading the array throws JSONException, so
                // the list is refreshed in every case.
                JSONArray found = null;
                if (error != null)
                    CommonUtils.showToast(GlobalSearchActivity.this, error.getMessage(), 1, false);
                else
                    try {
                        found = response.getJsonArray();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                SectionListFragment.showList(adapter, emptyText, found);
            }
        });
    }
}
