/*
 * Turns fixed-width text lines into one VelocityContext per non-blank line. parseFile first slices
 * each line into raw columns V1..Vn using the widths in cols and runs two of them through
 * escapeSQL. It then renames every raw column to its context key through MAP_KEYS, swapping known
 * codes for values from MAP_FIELD_VALUE. When two raw columns land on the same context key,
 * checkPutContext joins their values with a slash. amountCheck then lets raw V13 override context
 * V15, and each context also gets formatting helpers and a SOURCE tag.
 */
package id.co.zenlabex.shared;

import com.scupid.util.BeanUtil;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.VelocityContext;

public class SyariahFileParseImpl implements ReconFileParseInt {
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Lookup from a trimmed raw value to the value stored in its place; a raw value with no entry
     * is kept as read. Both maps are filled once in the static block and only read afterwards.
     */
    private static Map<String, String> MAP_FIELD_VALUE = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Raw column name to one or more context keys, comma separated; a raw column with no entry
     * here has no context key.
     */
    private static Map<String, String> MAP_KEYS = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    /**
     * Pattern of the SimpleDateFormat put in each context as date2; FORMAT_DATE_OUT backs date1.
     */
    private static final String FORMAT_DATE_IN = "yyyyMMdd";
    private static final String FORMAT_DATE_OUT = "yyyy-MM-dd";

    public SyariahFileParseImpl() {
    }

    static {
        MAP_FIELD_VALUE.put("TA","0100");
        MAP_FIELD_VALUE.put("TP","0200");
        MAP_FIELD_VALUE.put("CA","0300");
        MAP_FIELD_VALUE.put("CP","0400");
        MAP_FIELD_VALUE.put("S","200");
        MAP_FIELD_VALUE.put("IDR","360");

        MAP_KEYS.put("V3", "V1");
        //terminal id
        MAP_KEYS.put("V2", "V2");
        // rrn & auth id
        MAP_KEYS.put("V35", "V3,V4");
        //sn#acquirer id#merchant id
        MAP_KEYS.put("V33", "V5");

        //transaction id
        MAP_KEYS.put("V18", "V6");
        //amount
        MAP_KEYS.put("V29", "V7");
        // Columns are visited in V1..Vn order, so V28 comes before V29: raw V28 "1000" and V29
        // "20" leave context V7 as "1000/20".
        MAP_KEYS.put("V28", "V7");

        MAP_KEYS.put("V20", "V8");
        //fee
        MAP_KEYS.put("V8", "V9");
        //nett
        MAP_KEYS.put("V9", "V10");
        //account no from
        MAP_KEYS.put("V31", "V11");
        //datetime
        MAP_KEYS.put("V7", "V12");
        //acquirer amount
        MAP_KEYS.put("V4", "V13");
        //billing amount
        MAP_KEYS.put("V5", "V14");
        //acquirer fee
        MAP_KEYS.put("V10", "V15");
        //mid
        MAP_KEYS.put("V21", "V16");
        //service category
        MAP_KEYS.put("V16", "V17");

        //transaction code
        MAP_KEYS.put("V22", "V18");

        //local date time
        MAP_KEYS.put("V23", "V19");
        //action
        MAP_KEYS.put("V12", "V20");
    }

    @Override
    public List<VelocityContext> parseFile(BufferedReader reader, String[] cols) {
        // Raw rows, each a LinkedHashMap from V1..Vn to the exact substring with padding; they
        // become contexts only after the whole reader is consumed.
        List list = new LinkedList();
        String line = null;
        List<VelocityContext> result = new LinkedList();
        try {
            while ((line = reader.readLine()) != null) {
                // Empty or whitespace-only lines yield no row and no context.
                if (line != null && !line.trim().equals("")) {
                    int startIndex = 0;
                    int endIndex = 0;
                    Map map = new LinkedHashMap<String, String>();
                    // cols holds the fixed widths of consecutive columns
                    for (int i = 0; i < cols.length; i++) {
                        int j = i + 1;
                        if (i == 0) {
                            // Widths add up to offsets: cols {"8","12","3"} gives V1 = [0,8), V2 =
                            // [8,20), V3 = [20,23); a width that is not an integer throws
                            // NumberFormatException.
                            endIndex = new Integer(cols[i]);
                        } else {
                            startIndex = endIndex;
                            endIndex = endIndex + (new Integer(cols[i]));
                        }
                        // substring throws when the line is shorter than the widths add up to. The
                        // catch below then fails the whole parse.
                        map.put("V" + j, line.substring(startIndex, endIndex));
                    }
                    // Runs before mapping, so context V14 (from V5) and V18 (from V22) get the
                    // processed text.
                    escapeSQL(map);
                    list.add(map);
                }
            }
            reader.close();
            log.info("list of map size ::" + list.size());
            log.info("list :: " + BeanUtil.dumpBean(list));
            Iterator<Map> iter = list.iterator();
            while (iter.hasNext()) {
                Map<String, String> m = iter.next();

                VelocityContext ctx = new VelocityContext();
                // Reset for each row so the helper objects below go into a context once, during
                // its first key.
                boolean isCustomField = true;
                Iterator<String> i = m.keySet().iterator();
                while (i.hasNext()) {
                    String key = i.next();
                    log.debug("key ::" + key);

                    String keyMap = MAP_KEYS.get(key);
                    log.debug("keyMap ::" + keyMap);
                    String[] split = null;
                    // example V35 contains 2 VELOCITI FIELD
                    if (keyMap != null) {
                        split = keyMap.split(",");
                    }
                    if (split != null && split.length > 0) {
                        for (int j = 0; j < split.length; j++) {
                            // The lookup uses the trimmed value, but on a miss the untrimmed text
                            // is stored, so padding stays: "ABC  " is kept as "ABC  ".
                            String val = MAP_FIELD_VALUE.get(m.get(key).trim());
                            log.debug("val1 ::" + val);

                            if (val != null) {
                                // A non-null result means an earlier column already filled this
                                // target; the joined text replaces it.
                                String s = checkPutContext(ctx, split[j], val);
                                log.debug("s1 ::" + s);
                                if (s == null) {
                                    ctx.put(split[j], val);
                                } else {
                                    ctx.put(split[j], s);
                                }

                            } else {
                                String s = checkPutContext(ctx, split[j], m.get(key));
                                log.debug("s2 ::" + s);

                                if (s == null) {
                                    ctx.put(split[j], m.get(key));
                                } else {
                                    ctx.put(split[j], s);
                                }
                            }
                        }
                    } else {
                        // Reached only when MAP_KEYS has no entry for this raw column, so keyMap
                        // is null here.
                        String val = MAP_FIELD_VALUE.get(m.get(key).trim());
                        log.debug("val2 ::" + val);
                        if (val != null) {
                            String s = checkPutContext(ctx, keyMap, val);
                            log.debug("s3 ::" + s);
                            if (s == null) {
                                ctx.put(keyMap, val);
                            } else {
                                ctx.put(keyMap, s);
                            }

                        } else {
                            String s = checkPutContext(ctx, keyMap, m.get(key));
                            log.debug("s4 ::" + s);
                            if (s == null) {
                                ctx.put(keyMap, m.get(key));
                            } else {
                                ctx.put(keyMap, s);
                            }
                        }
                    }
                    // Runs after every key, so its last run decides: when raw V13 is a non-zero
                    // number, context V15 ends as raw V13, replacing what V10 put there.
                    amountCheck(ctx, m);
                    if (isCustomField) {
                        //custom tag table
                        ctx.put("date2", new SimpleDateFormat(FORMAT_DATE_IN));
                        ctx.put("date1", new SimpleDateFormat(FORMAT_DATE_OUT));
                        ctx.put("amount", new Double(0));
                        // Writes two decimals, e.g. 1234.5 as "1234.50".
                        ctx.put("formatter", new DecimalFormat("#0.00"));
                        ctx.put("SOURCE", "SYARIAH");
                        isCustomField = false;
                    }
                }
                result.add(ctx);
            }

        } catch (Exception e) {
            // A short line or bad width drops every row parsed so far and surfaces as a
            // RuntimeException.
            log.error(e);
            throw new RuntimeException(e);
        }
        log.info("result of ctx size ::" + result.size());
        return result;
    }

    /**
     * When raw column V13 is numeric and not zero it replaces context V15 (acquirer fee) with the
     * raw untrimmed text. A value that is not numeric leaves V15 as it is.
     */
    public void amountCheck(VelocityContext ctx, Map m) {
        String val = (String) m.get("V13");
        log.debug("V13 ::" + val);
        if (val != null && !"".equals(val.trim())) {
            try {
                BigDecimal bd = new BigDecimal(val.trim());
                // An all-zero value such as "0.00" leaves V15 as it is.
                if (bd.doubleValue() != 0.0) {
                    ctx.put("V15", val);
                }
            } catch (NumberFormatException e) {
                log.debug("V13 not a number ::" + val);
            }
        }
    }

    /**
     * Stores non-blank raw V5 and V22 back under the same key after Util.sqlEscapeQuote; blank or
     * absent columns are not touched.
     */
    private void escapeSQL(Map m) {
        String v5Value = (String) m.get("V5");
        if (v5Value != null && !"".equals(v5Value.trim())) {
            m.put("V5", Util.sqlEscapeQuote((String) m.get("V5")));
        }
        String v22Value = (String) m.get("V22");
        if (v22Value != null && !"".equals(v22Value.trim())) {
            m.put("V22", Util.sqlEscapeQuote((String) m.get("V22")));
        }
    }

    /**
     * Returns null when key is not in the context yet, otherwise the existing value and val joined
     * by a slash, e.g. "100" and "200" give "100/200".
     */
    public String checkPutContext(VelocityContext ctx, String key, String val) {
        String result = null;
        if (ctx.get(key) != null) {
            StringBuffer sb = new StringBuffer("" + ctx.get(key)).append("/").append(val);
            result = sb.toString();
        }
        return result;
    }

    @Override
    public List<VelocityContext> updateSource(List<VelocityContext> list, String fileDate) {
        return list;
    }
}
