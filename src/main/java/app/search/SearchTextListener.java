package app.search;

/** Told each change of a filter's text. */
public interface SearchTextListener {
    void onSearchTextChanged(String query);
}
