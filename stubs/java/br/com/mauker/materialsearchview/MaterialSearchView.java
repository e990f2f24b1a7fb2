// Stand-in for the MaterialSearchView library: a small working search box (a text field above a
// list of suggestions from earlier queries), written from this project's callers.
package br.com.mauker.materialsearchview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A single-line text field stacked above a list of earlier queries, hidden until openSearch and
 * hidden again by closeSearch; each of these two reports to the SearchViewListener only when the
 * open state actually changes. Every keystroke filters the list and goes to onQueryTextChange. The
 * keyboard's action key, or setQuery with submit true, puts a query that is non-empty and not
 * already listed at the top of the list, then calls onQueryTextSubmit. The list lives only in
 * memory.
 */
public class MaterialSearchView extends FrameLayout {
    private final EditText input;
    private final ListView suggestionList;
    private final ArrayAdapter<String> suggestions;
    private OnQueryTextListener queryTextListener;
    private SearchViewListener searchViewListener;
    private boolean open = false;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        suggestions = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        suggestionList = new ListView(context);
        suggestionList.setAdapter(suggestions);
        box.addView(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        box.addView(suggestionList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                suggestions.getFilter().filter(s);
                if (queryTextListener != null)
                    queryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setVisibility(View.GONE);
    }

    // A submitted query joins the suggestions, then goes to the listener.
    private void submit() {
        String query = input.getText().toString();
        if (query.length() > 0 && suggestions.getPosition(query) < 0)
            suggestions.insert(query, 0);
        if (queryTextListener != null)
            queryTextListener.onQueryTextSubmit(query);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryTextListener = listener;
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.searchViewListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        suggestionList.setOnItemClickListener(listener);
    }

    public String getSuggestionAtPosition(int position) {
        return suggestions.getItem(position);
    }

    public void setQuery(CharSequence query, boolean submit) {
        input.setText(query);
        input.setSelection(input.length());
        if (submit)
            submit();
    }

    public boolean isOpen() {
        return open;
    }

    public void openSearch() {
        if (open)
            return;
        open = true;
        setVisibility(View.VISIBLE);
        input.requestFocus();
        if (searchViewListener != null)
            searchViewListener.onSearchViewOpened();
    }

    public void closeSearch() {
        if (!open)
            return;
        open = false;
        setVisibility(View.GONE);
        input.clearFocus();
        if (searchViewListener != null)
            searchViewListener.onSearchViewClosed();
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewOpened();

        void onSearchViewClosed();
    }
}
