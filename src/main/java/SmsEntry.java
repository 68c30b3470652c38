/*
 * Holds one SMS order's progress and looks up order details in the /fees.txt resource bundled with
 * the classes. create joins five parts into a code, reads the whole resource as UTF-8 and scans it
 * line by line for a row whose first field equals that code. It returns that row as an
 * SmsOrderResult, and it throws if the resource is absent or no row matches.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class SmsEntry {
    int free;
    int count;
    int price;
    int sent;
    String code = "";
    String number = "";
    String description = "";
    byte[] flags = new byte[5];

    SmsEntry(final SmsPromoScreen screen) {
    }

    // the order whose SMS code is the five parts joined, from the fee table /fees.txt:
    // one line an order, tab-separated: code, number, price, count, description, free code, free text
    static SmsOrderResult create(final String part1, final String part2, final String part3, final String part4, final String part5) throws Exception {
        final String code = part1 + part2 + part3 + part4 + part5;
        final InputStream in = SmsEntry.class.getResourceAsStream("/fees.txt");
        if (in == null) {
            throw new Exception("no fee table");
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[256];
        // Copies until read returns -1 at end of stream, or 0.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        final String table = new String(out.toByteArray(), "UTF-8");
        int start = 0;
        while (start < table.length()) {
            int end = table.indexOf('\n', start);
            if (end < 0) {
                end = table.length();
            }
            final String line = table.substring(start, end);
            start = end + 1;
            final String[] fields = new String[7];
            int from = 0;
            // Exactly seven fields are taken: missing trailing fields become empty strings and
            // anything after a seventh tab is dropped.
            for (int i = 0; i < fields.length; ++i) {
                int to = line.indexOf('\t', from);
                if (to < 0) {
                    to = line.length();
                }
                // trim also strips a trailing carriage return, so lines ending in CRLF still
                // match.
                fields[i] = to > from ? line.substring(from, to).trim() : "";
                from = to + 1;
            }
            if (fields[0].equals(code)) {
                // Field 3 is the count and field 2 the price, parsed in that order; a non-numeric
                // value throws NumberFormatException out of create.
                return new SmsOrderResult(code, fields[1], fields[4], Integer.parseInt(fields[3]), Integer.parseInt(fields[2]),
                        fields[5].length() == 0 ? null : fields[5], fields[6].length() == 0 ? null : fields[6]);
            }
        }
        throw new Exception("no order " + code);
    }
}
