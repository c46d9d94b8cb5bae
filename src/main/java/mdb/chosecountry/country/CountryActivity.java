/*
 * Shows a country picker: entries from a string array are parsed into name and dialling code,
 * sorted by name with non-Latin initials last, and listed under letter headers. Typing in the
 * search box rebuilds the shown list from the full one by name, code, initials or other letters.
 * The adapter reads that shown list directly, so a tapped position maps straight to the country
 * whose name and code are returned. While the list scrolls, the top row's letter appears in an
 * overlay.
 */
package mdb.chosecountry.country;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvefen.Microwell.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * @category 选择国家或地区：按首字母分组的列表，可按名称或区号搜索。
 * Returns RESULT_OK with the extras "countryName" and "countryNumber" (the code with its '+').
 */
public class CountryActivity extends Activity {

    private EditText mSearchEdit;
    private ImageView mClearImage;
    private TextView mLetterDialog;

    /**
     * Sorted once in loadCountries and not changed afterwards; every filter starts from it.
     */
    private final List<CountryModel> mAllCountries = new ArrayList<CountryModel>();
    /**
     * Parallel to mAllCountries: index i holds the search token for country i.
     */
    private final List<CountrySortToken> mAllTokens = new ArrayList<CountrySortToken>();
    /**
     * Backs the adapter and item clicks; each filter clears and refills it in the order of
     * mAllCountries.
     */
    private final List<CountryModel> mShownCountries = new ArrayList<CountryModel>();
    private CountryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coogame_country);

        mSearchEdit = (EditText) findViewById(R.id.country_et_search);
        mClearImage = (ImageView) findViewById(R.id.country_iv_cleartext);
        mLetterDialog = (TextView) findViewById(R.id.country_dialog);
        ListView listView = (ListView) findViewById(R.id.country_lv_list);

        loadCountries();
        // Starts unfiltered, and is filled before the adapter is attached.
        mShownCountries.addAll(mAllCountries);
        mAdapter = new CountryAdapter(this);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the position indexes mShownCountries directly.
                CountryModel country = mShownCountries.get(position);
                Intent intent = new Intent();
                intent.putExtra("countryName", country.countryName);
                intent.putExtra("countryNumber", country.countryNumber);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 滑动时在中间显示当前分组的字母
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean mScrolling;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // onScroll also fires on layout and data changes, so the flag limits the overlay
                // to real scrolling and hides it when scrolling stops.
                mScrolling = scrollState != SCROLL_STATE_IDLE;
                if (!mScrolling) {
                    mLetterDialog.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrolling && firstVisibleItem < mShownCountries.size()) {
                    mLetterDialog.setText(mShownCountries.get(firstVisibleItem).countrySortKey);
                    mLetterDialog.setVisibility(View.VISIBLE);
                }
            }
        });

        mClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEdit.setText("");
            }
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are ignored, and the clear button shows only while a query
                // remains.
                String query = s.toString().trim();
                mClearImage.setVisibility(query.length() == 0 ? View.INVISIBLE : View.VISIBLE);
                filter(query);
            }
        });
    }

    /**
     * Entries read "name*code"; a code without '+' gets one.
     */
    private void loadCountries() {
        String[] entries = getResources().getStringArray(R.array.country_code_list);
        for (String entry : entries) {
            // The '*' is escaped because split takes a regex, and entries without it are skipped;
            // "Macau*853" gives name Macau, code +853 and sort key M.
            String[] parts = entry.split("\\*");
            if (parts.length < 2) {
                continue;
            }
            String name = parts[0].trim();
            String code = parts[1].trim();
            if (!code.startsWith("+")) {
                code = "+" + code;
            }
            mAllCountries.add(new CountryModel(name, code, getSortKey(name)));
        }
        Collections.sort(mAllCountries, new Comparator<CountryModel>() {
            @Override
            public int compare(CountryModel a, CountryModel b) {
                // "#" (names not starting with a Latin letter) goes last.
                boolean aOther = "#".equals(a.countrySortKey);
                boolean bOther = "#".equals(b.countrySortKey);
                if (aOther != bOther) {
                    return aOther ? 1 : -1;
                }
                // Within each group names compare ignoring case; "#" names compare among
                // themselves the same way.
                return a.countryName.compareToIgnoreCase(b.countryName);
            }
        });
        // Built after the sort, so token i belongs to country i.
        for (CountryModel country : mAllCountries) {
            mAllTokens.add(getSortToken(country.countryName));
        }
    }

    private static String getSortKey(String name) {
        if (name.length() > 0) {
            // Only ASCII A to Z count; a name starting with a digit, an accented letter or a
            // Chinese character gets "#".
            char first = Character.toUpperCase(name.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                return String.valueOf(first);
            }
        }
        return "#";
    }

    /**
     * Initials and the whole name in lower case for the Latin words, and the other characters
     * (e.g. Chinese) as they are.
     */
    private static CountrySortToken getSortToken(String name) {
        CountrySortToken token = new CountrySortToken();
        StringBuilder simple = new StringBuilder();
        StringBuilder whole = new StringBuilder();
        StringBuilder other = new StringBuilder();
        boolean wordStart = true;
        // Locale.US lower-casing avoids locale rules such as the Turkish dotless i. "Hong Kong"
        // gives simple "hk", whole "hongkong" and other ""; any character outside a to z, an
        // apostrophe or accented letter included, ends a word.
        for (char c : name.toLowerCase(Locale.US).toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                if (wordStart) {
                    simple.append(c);
                }
                whole.append(c);
                wordStart = false;
            } else {
                wordStart = true;
                // Only letters outside a to z reach other, so digits and punctuation are dropped
                // while Chinese characters stay.
                if (!Character.isWhitespace(c) && Character.isLetter(c)) {
                    other.append(c);
                }
            }
        }
        token.simpleSpell = simple.toString();
        token.wholeSpell = whole.toString();
        token.chName = other.toString();
        return token;
    }

    private void filter(String query) {
        mShownCountries.clear();
        if (query.length() == 0) {
            mShownCountries.addAll(mAllCountries);
        } else {
            String lower = query.toLowerCase(Locale.US);
            // A leading '+' is dropped for the code test, so "+85" and "85" match alike.
            String digits = lower.startsWith("+") ? lower.substring(1) : lower;
            // Whitespace is removed, so "hong kong" still matches the whole spelling "hongkong".
            String letters = lower.replaceAll("\\s", "");
            for (int i = 0; i < mAllCountries.size(); i++) {
                CountryModel country = mAllCountries.get(i);
                CountrySortToken token = mAllTokens.get(i);
                // Any of four tests admits a country: the name contains the query; the code after
                // its first character starts with the digits; the initials start with, or the
                // whole Latin spelling contains, the letters; or the other letters contain the
                // query as typed. "+85" matches Hong Kong and Macau by code, and "uk" matches
                // United Kingdom by its initials.
                if (country.countryName.toLowerCase(Locale.US).contains(lower)
                        || (digits.length() > 0 && country.simpleCountryNumber.substring(1).startsWith(digits))
                        || (letters.length() > 0 && (token.simpleSpell.startsWith(letters)
                        || token.wholeSpell.contains(letters)))
                        || (token.chName.length() > 0 && token.chName.contains(query))) {
                    mShownCountries.add(country);
                }
            }
        }
        // The adapter reads mShownCountries, so this one call refreshes the list.
        mAdapter.notifyDataSetChanged();
    }

    private class CountryAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        CountryAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mShownCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return mShownCountries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row's position in the shown list, so it changes with each filter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows carry their Holder in the tag, so findViewById runs only for new rows.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.coogame_country_item, parent, false);
                holder = new Holder();
                holder.catalog = (TextView) convertView.findViewById(R.id.country_catalog);
                holder.name = (TextView) convertView.findViewById(R.id.country_name);
                holder.number = (TextView) convertView.findViewById(R.id.country_number);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            CountryModel country = mShownCountries.get(position);
            // The letter heads the first row of each group.
            if (position == 0 || !country.countrySortKey.equals(mShownCountries.get(position - 1).countrySortKey)) {
                holder.catalog.setVisibility(View.VISIBLE);
                holder.catalog.setText(country.countrySortKey);
            } else {
                // Headers are worked out on the shown list, so after "+85" Hong Kong and Macau
                // each get one; GONE keeps mid-group rows from reserving header space.
                holder.catalog.setVisibility(View.GONE);
            }
            holder.name.setText(country.countryName);
            holder.number.setText(country.countryNumber);
            return convertView;
        }
    }

    private static class Holder {
        TextView catalog;
        TextView name;
        TextView number;
    }
}
