// Stand-in replacement server for the app's remote services, for tests and local runs:
// vCard text of a card (used by the e-mail outbox and the QR code) and the PNG pictures it draws.
package stubserver;

import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class VCards {

    /** "field suffix, vCard property[, extra TYPE]"; each is looked up as home... and work... */
    private static final String[] FIELDS = {"Phone1 TEL VOICE", "Phone2 TEL VOICE", "Mobile TEL CELL",
        "Fax TEL FAX", "Pager TEL PAGER", "Email1 EMAIL INTERNET", "Email2 EMAIL INTERNET",
        "Email3 EMAIL INTERNET", "Address ADR", "WebPage URL"};

    /**
     * The card (API form) as a vCard 3.0 for cardType "home" (name and home fields), "work"
     * (name, job title, company and work fields) or anything else, e.g. "both" (all fields).
     */
    static String vcard(JSONObject c, String cardType) {
        boolean home = !"work".equals(cardType), work = !"home".equals(cardType);
        String full = c.optString("fullName").trim();
        String first = c.optString("firstName").trim(), last = c.optString("lastName").trim();
        if (full.isEmpty()) full = (first + " " + last).trim();
        if (first.isEmpty() && last.isEmpty()) {
            int i = full.lastIndexOf(' ');
            first = i < 0 ? full : full.substring(0, i).trim();
            last = i < 0 ? "" : full.substring(i + 1);
        }
        StringBuilder b = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        b.append("FN:").append(esc(full)).append("\r\n");
        b.append("N:").append(esc(last)).append(';').append(esc(first)).append(";;;\r\n");
        if (work) {
            line(b, "ORG", null, esc(c.optString("company").trim()));
            line(b, "TITLE", null, esc(c.optString("jobTitle").trim()));
        }
        for (String field : FIELDS) {
            String[] f = field.split(" ");
            for (String side : new String[] {home ? "home" : "", work ? "work" : ""}) {
                String v = side.isEmpty() ? "" : esc(c.optString(side + f[0]).trim());
                String type = side.toUpperCase(Locale.ROOT) + (f.length > 2 ? "," + f[2] : "");
                line(b, f[1], type, f[1].equals("ADR") && !v.isEmpty() ? ";;" + v + ";;;;" : v);
            }
        }
        String bday = c.optString("birthday").trim();
        if (home && bday.matches("\\d{8}")) {
            String md = bday.substring(4, 6) + "-" + bday.substring(6);
            line(b, "BDAY", null, bday.startsWith("0000") ? "--" + md : bday.substring(0, 4) + "-" + md);
        }
        if (home) ims(b, c, "home");
        if (work) ims(b, c, "work");
        return b.append("END:VCARD\r\n").toString();
    }

    private static void ims(StringBuilder b, JSONObject c, String type) {
        JSONObject list = c.optJSONObject(type + "IMList");
        JSONArray a = list == null ? null : list.optJSONArray("imAddress");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject im = a.optJSONObject(i);
            if (im == null) continue;
            String service = im.optString("service").replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
            line(b, "X-" + service, type.toUpperCase(Locale.ROOT), esc(im.optString("address")));
        }
    }

    private static void line(StringBuilder b, String prop, String type, String value) {
        if (value.isEmpty()) return;
        b.append(prop);
        if (type != null) b.append(";TYPE=").append(type);
        b.append(':').append(value).append("\r\n");
    }

    private static String esc(String s) {
        return s.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;")
                .replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }

    /**
     * A PNG of the QR code of text, size x size pixels (larger only if the code cannot fit). Some
     * symbols trip zxing's own detector, so each error-correction level is tried until one reads back.
     */
    static byte[] qrPng(String text, int size) throws Exception {
        BufferedImage img = null;
        for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, Map.of(
                    EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 4, EncodeHintType.ERROR_CORRECTION, level));
            int w = m.getWidth(), h = m.getHeight();
            int[] px = new int[w * h];
            for (int i = 0; i < px.length; i++) px[i] = m.get(i % w, i / w) ? 0xFF000000 : 0xFFFFFFFF;
            img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
            img.setRGB(0, 0, w, h, px, 0, w);
            try {
                BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)));
                if (text.equals(new QRCodeReader().decode(bits, Map.of(DecodeHintType.CHARACTER_SET, "UTF-8")).getText())) break;
            } catch (ReaderException e) { // try the next level
            }
        }
        return png(img);
    }

    /** The default photo: a grey head-and-shoulders silhouette on a light background. */
    static byte[] silhouettePng(int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, size, size);
        g.setColor(new Color(0xA8A8A8));
        int head = size * 2 / 5;
        g.fillOval((size - head) / 2, size / 6, head, head);
        g.fillOval(size / 8, size * 3 / 5, size * 3 / 4, size * 4 / 5);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
