/*
 * Loads a CSV export into a local database table for a WBOItem subclass, replacing the table's old
 * contents. A jsefa deserializer maps lines to objects, and a line filter keeps only records
 * tagged for that class. Records are inserted in batches of 500, and rows that fail are skipped.
 * The result is the row count of the rebuilt table.
 */
package me.torvilix.epos.utils;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lidroid.xutils.DbUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import me.torvilix.epos.data.PLU;
import me.torvilix.epos.data.WBOItem;
import me.torvilix.epos.db.DAO;
import me.torvilix.epos.ePOSApplication;

import net.sf.jsefa.Deserializer;
import net.sf.jsefa.common.lowlevel.filter.FilterResult;
import net.sf.jsefa.common.lowlevel.filter.LineFilter;
import net.sf.jsefa.csv.CsvIOFactory;
import net.sf.jsefa.csv.config.CsvConfiguration;

import org.apache.commons.lang3.StringEscapeUtils;

public class CSVDecoder {

    DbUtils db;
    String TAG = "CSV";
    Context ctx;

    public CSVDecoder(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * classFile must be a WBOItem subclass with a no-arg constructor. The filter builds an
     * instance of it to read the tag, and the DAO and table are created from it. Errors that abort
     * the whole import are logged and rethrown.
     */
    public long decode(String csvFilePath , Class classFile) throws Exception{

        Deserializer deserializer = null;

        try {
            CsvConfiguration config = new CsvConfiguration();
            config.setFieldDelimiter(',');
            config.setLineBreak("\n");
            config.setLineFilter(new LineFilter() {
                @Override
                public FilterResult filter(String line, int lineNumber, boolean isBodyLine, boolean isBodyLineWithRecord) {
                    WBOItem t;
                    try {
                        t = (WBOItem) classFile.newInstance();
                        // A line passes if it starts with the quoted tag and ends with a comma.
                        // For tag PLU, a line such as "PLU",12,"Tea", passes, but the same line
                        // without the final comma does not. A line starting with "CFG" passes only
                        // when the class's own tag is CFG.
                        if((line.endsWith(",") && line.startsWith("\""+ t.getTag()+"\"")) ||
                                (line.startsWith("\"CFG\"") && t.getTag().equalsIgnoreCase("CFG"))) {
                            return FilterResult.PASSED;
                        }else{
                            return FilterResult.FAILED;
                        }
                    } catch (Exception e) {
                        return FilterResult.FAILED;
                    }
                }
            });
            // Double and Boolean fields are parsed by the custom converters instead of jsefa's
            // defaults.
            config.getSimpleTypeConverterProvider().registerConverterType(Double.class, DoubleConverter.class);
            config.getSimpleTypeConverterProvider().registerConverterType(Boolean.class, BooleanConverter.class);
            CsvIOFactory factory = CsvIOFactory.createFactory(config, classFile);
            deserializer = factory.createDeserializer();

            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(csvFilePath), StandardCharsets.UTF_8));
            
            deserializer.open(reader);

            ConnectionSource connectionSource = DAO.getInstance().connectionSourceMenu;
            Dao<WBOItem,String> dao = DaoManager.createDao(connectionSource, classFile);


            // Dropping and then recreating the table means every import fully replaces earlier
            // rows of this type, even when no record parses.
            TableUtils.dropTable(connectionSource, classFile, true);
            TableUtils.createTableIfNotExists(connectionSource, classFile);

            WBOItem t;
            List<WBOItem> itemList = new ArrayList<>();
            while(deserializer.hasNext()){
                try {
                    t = deserializer.next();
                    if(t instanceof  PLU){
                        // PLU descriptions are HTML-unescaped, so "&amp;" becomes "&". When the
                        // currency is GBP, any U+FFFD replacement character, which appears when a
                        // byte could not be decoded as UTF-8, is turned into "£".
                        String n1 = StringEscapeUtils.unescapeHtml4(((PLU)t).itemDesc);
                        ((PLU)t).itemDesc = n1;

                        if (ePOSApplication.currency.getCode().equalsIgnoreCase("GBP")) {
                            ((PLU)t).itemDesc = n1.replaceAll("\uFFFD", "£");
                        }
                    }
                    itemList.add(t);
                    // Flushes every 500 items. updateCollection empties the list, so it can be
                    // reused for the next batch.
                    if(itemList.size()>=500) {
                        updateCollection(dao, itemList);
                    }
                }catch (Exception e) {
                    Log.e(TAG , "error " +e.getMessage());
                }
            }
            // Inserts the last partial batch, for example the final 120 rows of a 1120-row file.
            if(!itemList.isEmpty())
                updateCollection(dao, itemList);

            return dao.countOf();

        } catch (Exception e) {
            Log.e("WEI", "error "+ e.getMessage());
            throw e;
        }finally {
            if (deserializer != null) {
                // Closes the deserializer on every exit path, including when the import is
                // rethrown as a failure.
                deserializer.close(true);
            }
        }
    }

    private void updateCollection(Dao dao, Collection collection) {
        try {
            // Tries one batched insert first.
            dao.create(collection);
        }catch (Exception e) {
            // batch insert failed: fall back to inserting one by one, skipping bad rows
            Iterator i = collection.iterator();
            while(i.hasNext()) {
                try {
                    dao.create(i.next());
                }catch (Exception e1) {

                }
            }
        }

        // Clears the list in every case, so no row is inserted twice by a later flush.
        collection.clear();

    }
    
}
