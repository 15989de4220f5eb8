/*
 * Keeps a parsed catalogue of books, categories and records in static lists and serves the list
 * screen from them. setData builds dataArray from JSON, setFavorites marks bookmarked records, and
 * setMoleculeData builds a separate molecule set. The filter methods build filteredDataArray as
 * copies and raise the volatile filtering flag while they work. getAllData waits for that flag to
 * drop and picks currentData from the molecule, filtered or full list; getOneSection and
 * getFlattenedData then read currentData, so getAllData must run first. Each section is a Pair of
 * a category and its records, and a placeholder record stands in where a header needs a row.
 */
package com.lanvadex.heliList;

import android.graphics.Color;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Data {

    public static final String TAG = Data.class.getSimpleName();


    /**
     * Full parsed list in source order: for each book, each top category followed by its
     * subcategories; setData rebuilds it whole.
     */
    static ArrayList<Pair<category,List<record_>>> dataArray;
    /**
     * Molecule sections from setMoleculeData, shown in place of everything else when showMolecules
     * is true.
     */
    static ArrayList<Pair<category,List<record_>>> molDataArray;

    /**
     * True while a filter method rebuilds filteredDataArray; getAllData polls until it is false.
     */
    static volatile Boolean filtering = false;
    static int selectedDataSet = 0;
    /**
     * Makes getAllData choose filteredDataArray over dataArray when molecules are off.
     */
    static volatile Boolean filtered = false;
    public static Boolean showMolecules;
    public static boolean dontShowCategoryHeaders;

    /**
     * The list last chosen by getAllData; getOneSection and getFlattenedData index into it, and it
     * is null until getAllData first runs.
     */
    static ArrayList<Pair<category,List<record_>>> currentData;

    /**
     * Copies built by the filter methods; removeAllFilters sets it to null.
     */
    static ArrayList<Pair<category,List<record_>>> filteredDataArray;

    public static List<Pair<category, List<record_>>> getAllData(){
        // Waits in 10 ms sleeps so a filter running on another thread finishes its list first; an
        // interrupt is only printed and the wait goes on.
        while (filtering) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        List<Pair<category, List<record_>>> res = new ArrayList<Pair<category, List<record_>>>();
        // Molecules take priority over any filter; otherwise the filtered flag picks the list.
        if (showMolecules){
            currentData = molDataArray;
        } else {
            currentData = (!filtered) ? dataArray : filteredDataArray;
        }
        // The outer list is new, but each Pair in it is the one stored in currentData.
        for (int i=0;i<currentData.size();i++){
            res.add(getOneSection(i));
        }
        return res;
    }

    public static List<record_> getFlattenedData() {
        List<record_> res = new ArrayList<record_>();
        // Concatenates every section's records in order, placeholders included, from whatever
        // currentData getAllData last chose.
        for (int i=0;i<currentData.size();i++){
            res.addAll(getOneSection(i).second);
        }
        return res;
    }

    public static ArrayList<record_> getRecordListFromJSONArray(JSONArray records, int categoryColor, String categoryName) throws JSONException {

        ArrayList<record_> recordList = new ArrayList<>();
        // Each entry needs string name, subtitle, id and keywords, or getString throws
        // JSONException and the parse stops. Records take the category's color, start unfavored,
        // and carry categoryName as their top-category name.
        for (int recordIndex = 0; recordIndex < records.length(); recordIndex++) {
            JSONObject jsonRecord = records.getJSONObject(recordIndex);
            String recordName = jsonRecord.getString("name");
            String recordSubtitle = jsonRecord.getString("subtitle");

            String recordId = jsonRecord.getString("id");
            String keywords = jsonRecord.getString("keywords");

            record_ record = new record_(recordName, recordSubtitle, categoryColor, false, recordId,keywords,categoryName);
            recordList.add(record);
        }
        // A category with no records still gets one placeholder record, so its section is never
        // empty; a top category holding only subcategories keeps one row under its header.
        if (recordList.size() == 0){
            record_ emptyRecord = new record_();
            recordList.add(emptyRecord);
        }
        return recordList;
    }

    // Parses "rgb(r, g, b)" into an opaque ARGB color.
    public static int getColorFromString(String stringColor) {

        // Starting at 255 makes the first byte full alpha: "rgb(1, 2, 3)" gives 0xFF01, then
        // 0xFF0102, then 0xFF010203.
        int color = 255;

        Scanner sc = new Scanner(stringColor);
        sc.skip("rgb\\(");
        // A comma with a space and the closing parenthesis both split tokens, so only the integers
        // are read.
        sc.useDelimiter("(, )|\\)");
        while(sc.hasNextInt()) {
            int component = sc.nextInt();
            color = (color << 8) + component;
        }
        return color;
    }


    public static void setData(JSONArray jsonData) throws JSONException {

        // The list is replaced before parsing, so a JSONException part-way leaves dataArray
        // holding only the sections parsed so far.
        dataArray = new ArrayList<Pair<category, List<record_>>>();

        for (int bookIndex=0; bookIndex < jsonData.length(); bookIndex++) {

            JSONObject book = jsonData.getJSONObject(bookIndex);
            JSONArray topCategories = book.getJSONArray("categories");
            String bookName = book.getString("book");

            for (int topCategoryIndex = 0; topCategoryIndex < topCategories.length(); topCategoryIndex++) {

                JSONObject topCategory = topCategories.getJSONObject(topCategoryIndex);

                String categoryTitle = topCategory.getString("name");
                String stringColor = topCategory.getString("colorHex");
                // Color.parseColor reads forms such as #RRGGBB and throws IllegalArgumentException
                // on a string it cannot read.
                int categoryColor = Color.parseColor(stringColor);
                String categoryId = topCategory.getString("id");

                // Top categories get an empty parentId, which the filters use to tell them from
                // subcategories.
                category currentCategory = new category(categoryTitle, categoryColor,true, bookName,categoryId,"");

                JSONArray records = topCategory.getJSONArray("records");
                JSONArray subCategories = topCategory.getJSONArray("subcategories");

                // A top category with neither records nor subcategories is left out; one with only
                // subcategories gets a placeholder row from getRecordListFromJSONArray.
                if (records.length() != 0 || subCategories.length() != 0){
                    dataArray.add(new Pair<category, List<record_>>(currentCategory, getRecordListFromJSONArray(records, categoryColor, categoryTitle)));
                }


                for (int subCategoryIndex = 0; subCategoryIndex < subCategories.length(); subCategoryIndex++) {
                    JSONObject subCategory = subCategories.getJSONObject(subCategoryIndex);
                    String subCategoryName = subCategory.getString("name");
                    String subCategoryId = subCategory.getString("id");

                    // Subcategories reuse the parent's color and store its id as parentId; their
                    // records are labelled with the parent's title.
                    category currentSubCategory = new category(subCategoryName, categoryColor, false, bookName,subCategoryId,categoryId);

                    JSONArray subRecords = subCategory.getJSONArray("records");
                    // Empty subcategories are dropped, so unlike top categories they never carry a
                    // placeholder.
                    if (subRecords.length() != 0){
                        dataArray.add(new Pair<category, List<record_>>(currentSubCategory, getRecordListFromJSONArray(subRecords, categoryColor, categoryTitle)));
                    }
                }
            }
        }
    }

    public static Pair<category, List<record_>> getOneSection(int i){
        // i must lie in 0 to currentData.size() - 1.
        return currentData.get(i);
    }

    public static void removeAllFilters(){
        Log.v("Debug","Removing all filters");
        // After this, getAllData shows dataArray again.
        filtered = false;
        filteredDataArray = null;
    }

    public static void setCategoryFilter(String bookFilter,String categoryFilter){


        // filtering is raised first so a concurrent getAllData waits instead of reading
        // filteredDataArray while it is rebuilt.
        filtering = true;
        filtered = true;

        filteredDataArray = new ArrayList<Pair<category,List<record_>>>();

        for (int catIndex = 0; catIndex < dataArray.size(); catIndex++) {
            Pair<category, List<record_>> catPair = dataArray.get(catIndex);
            category cat = catPair.first;
            List<record_> records = catPair.second;

            // Only sections of the chosen book pass, and of those only a section whose id is the
            // filter or whose parent it is; picking a top category keeps it and all its
            // subcategories, picking a subcategory keeps just that one.
            if (!cat.book.equals(bookFilter)){
                continue;
            }
            if (!(cat.id.equals(categoryFilter))&&(!cat.parentId.equals(categoryFilter))){
                continue;
            }
            // Categories and records are built as new objects, so later changes to dataArray
            // records do not reach this list.
            category newCat = new category(cat.title, cat.color, cat.topCategory, cat.book, cat.id, cat.parentId);
            ArrayList<record_> recordList = new ArrayList<>();

            for (int recordIndex = 0; recordIndex < records.size(); recordIndex++) {

                record_ curRec = records.get(recordIndex);
                record_ newRec;
                // Placeholders stay placeholders; other records get the top-category title from
                // getTopCategoryTitle.
                if (curRec.empty){
                    newRec = new record_();
                } else {
                    String catTitle = getTopCategoryTitle(cat);
                    newRec = new record_(curRec.title,curRec.subtitle,curRec.color,curRec.favorite,curRec.id,curRec.keywords,catTitle);
                }
                recordList.add(newRec);
            }
            filteredDataArray.add(new Pair<category, List<record_>>(newCat, recordList));
        }
        filtering = false;
        Log.v("DATA","Filter set");
    }

    public static String getTopCategoryTitle(category cat) {

        // Top categories return their own title; for a subcategory the loop below takes the title
        // of the first dataArray category its test accepts, else keeps cat.title.
        String catTitle = cat.title;

        if (!cat.topCategory){

            for (int catIndex = 0; catIndex < dataArray.size(); catIndex++) {
                Pair<category, List<record_>> catPair = dataArray.get(catIndex);
                category catIt = catPair.first;
                if (catIt.id == cat.parentId){
                    catTitle = catIt.title;
                    break;
                }
            }
        }
        return catTitle;
    }

    public static void setBookmarksFilter() {
        Log.v("DATA","Entering method");
        filtering = true;

        filtered = true;

        filteredDataArray = new ArrayList<Pair<category,List<record_>>>();

        for (int catIndex = 0; catIndex < dataArray.size(); catIndex++) {
            Pair<category, List<record_>> catPair = dataArray.get(catIndex);
            category cat = catPair.first;
            List<record_> records = catPair.second;

            category newCat = new category(cat.title, cat.color, cat.topCategory, cat.book, cat.id, cat.parentId);
            ArrayList<record_> recordList = new ArrayList<>();

            for (int recordIndex = 0; recordIndex < records.size(); recordIndex++) {

                record_ curRec = records.get(recordIndex);

                // Only real records marked favorite are copied, keeping their stored
                // topCategoryName.
                if (!curRec.empty && curRec.favorite){
                    record_ newRec = new record_(curRec.title, curRec.subtitle, curRec.color, curRec.favorite, curRec.id,curRec.keywords,curRec.topCategoryName);
                    recordList.add(newRec);
                }
            }
            // A subcategory with hits is preceded by its parent's header, once.
            if (recordList.size() > 0 && !cat.parentId.equals("")){
                // For example, top category A with no favorites and subcategory A1 with two: A is
                // added with one placeholder, then A1 with its two records; had A favorites, it
                // would already be in the list, since dataArray lists it earlier.
                addTopCategoryHeader(cat.parentId);
            }
            // Sections without favorites are dropped entirely, so the result can be empty.
            if (recordList.size() > 0){
                filteredDataArray.add(new Pair<category, List<record_>>(newCat, recordList));
            }
        }
        filtering = false;
        Log.v("DATA",String.format("Bookmarks filter : %d",filteredDataArray.size()));


    }

    /**
     * Linear search of dataArray that returns the first section whose category id equals parentId.
     */
    private static Pair<category, List<record_>> getTopCategory(String parentId) {

        for (int i = 0; i < dataArray.size(); i++) {
            Pair<category, List<record_>> pair = dataArray.get(i);
            category cat = pair.first;
            if(cat.id.equals(parentId)){
                return pair;
            }
        }
        // null when no section has that id.
        return null;
    }

    /**
     * Shows a top category's header above its subcategories: its filtered section keeps its
     * matching records, or gets one placeholder, as setData gives a top category without records.
     */
    private static void addTopCategoryHeader(String parentId) {
        // Searches only the sections added so far; because dataArray lists a parent before its
        // subcategories, a parent with its own hits is already present.
        for (int i = 0; i < filteredDataArray.size(); i++) {
            Pair<category, List<record_>> pair = filteredDataArray.get(i);
            if (pair.first.id.equals(parentId)) {
                // The keyword filter also adds sections with no hits, so an empty parent gains a
                // placeholder here; a parent with records is left alone.
                if (pair.second.size() == 0) pair.second.add(new record_());
                return;
            }
        }
        // The bookmarks filter drops empty sections, so the parent is appended here, using the
        // category object from dataArray itself rather than a copy.
        ArrayList<record_> placeholder = new ArrayList<>();
        placeholder.add(new record_());
        filteredDataArray.add(new Pair<category, List<record_>>(getTopCategory(parentId).first, placeholder));
    }

    public static void setKeywordFilter(String keywords) {
        Log.v("DATA","Entering method");
        filtering = true;

        filtered = true;

        filteredDataArray = new ArrayList<Pair<category,List<record_>>>();

        // Splits on runs of whitespace: "heart  rate" gives [heart, rate]; a leading space adds an
        // empty first element.
        String[] splittedKeywords = keywords.split("\\s+");

        for (int catIndex = 0; catIndex < dataArray.size(); catIndex++) {
            Pair<category, List<record_>> catPair = dataArray.get(catIndex);
            category cat = catPair.first;
            List<record_> records = catPair.second;

            category newCat = new category(cat.title, cat.color, cat.topCategory, cat.book, cat.id, cat.parentId);
            ArrayList<record_> recordList = new ArrayList<>();

            for (int recordIndex = 0; recordIndex < records.size(); recordIndex++) {

                record_ curRec = records.get(recordIndex);

                // matchKeywords decides the match; placeholders are never tested.
                if (!curRec.empty && curRec.matchKeywords(splittedKeywords)){
                    record_ newRec = new record_(curRec.title, curRec.subtitle, curRec.color, curRec.favorite, curRec.id,curRec.keywords,curRec.topCategoryName);
                    recordList.add(newRec);
                }
            }
            if (recordList.size() > 0 && !cat.parentId.equals("")){
                addTopCategoryHeader(cat.parentId);
            }
            // Every section is kept, even with zero matches, which is why addTopCategoryHeader may
            // find an empty parent to fill.
            filteredDataArray.add(new Pair<category, List<record_>>(newCat, recordList));
        }
        filtering = false;
        Log.v("DATA","Filter set");
    }

    public static void setFavorites(JSONObject bookmarks) throws JSONException {
        Log.v("DATA","Setting favorites");
        // The filter methods copy records, so marks set here reach a filtered view only after a
        // filter method runs again.
        for (int catIndex = 0; catIndex < dataArray.size(); catIndex++) {
            Pair<category, List<record_>> catPair = dataArray.get(catIndex);
            List<record_> records = catPair.second;
            String book = catPair.first.book;

            // bookmarks maps each book name to an array of record ids; a book with no key makes
            // getJSONArray throw JSONException.
            JSONArray favorites = bookmarks.getJSONArray(book);

            for (int recordIndex = 0; recordIndex < records.size(); recordIndex++) {
                record_ rec = records.get(recordIndex);
                // Each record is reset first, so ids no longer listed lose their mark; the inner
                // loop scans every id for every record.
                rec.favorite = false;
                for (int i = 0; i < favorites.length(); i++){
                    if (favorites.getString(i).equals(rec.id)){
                        if(!rec.empty){
                            Log.v("Faving",rec.id);
                        }
                        // The mark is set on placeholder records as well; only the log line skips
                        // them.
                        rec.favorite = true;
                    }
                }

            }
        }
    }

    public static void setMoleculeData(JSONArray molecules) throws JSONException {
        // Replaces the molecule list; each molecule becomes one top category in book "onco" with a
        // fixed color and an empty id and parentId.
        molDataArray = new ArrayList<Pair<category, List<record_>>>();

        for (int moleculeIndex = 0; moleculeIndex < molecules.length(); moleculeIndex++) {

            JSONObject molecule = molecules.getJSONObject(moleculeIndex);

            String moleculeName = molecule.getString("name");
            category moleculeCat = new category(moleculeName,Color.parseColor("#ff56b4ac"),true,"onco","","");


            JSONArray records = molecule.getJSONArray("records");
            ArrayList<record_> recordList = new ArrayList<>();
            // Unlike setData, each record takes its own colorHex and gets empty keywords and
            // top-category name, and an empty records array yields a section with no rows.
            for (int recordIndex = 0; recordIndex < records.length(); recordIndex++) {
                JSONObject jsonRecord = records.getJSONObject(recordIndex);
                String recordName = jsonRecord.getString("name");
                String recordSubtitle = jsonRecord.getString("subtitle");
                String recordId = jsonRecord.getString("id");
                String stringColor = jsonRecord.getString("colorHex");
                int categoryColor = Color.parseColor(stringColor);
                record_ record = new record_(recordName, recordSubtitle, categoryColor, false, recordId,"","");
                recordList.add(record);
            }
            molDataArray.add(new Pair<category, List<record_>>(moleculeCat, recordList));

        }
    }
}
