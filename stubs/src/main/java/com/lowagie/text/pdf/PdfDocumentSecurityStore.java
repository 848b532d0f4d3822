/*
 * Stand-in for the document security store class of a patched iText 2.1.7 (not on any registry).
 * Only the members the project calls: register certificates, CRLs, OCSP responses and signatures,
 * and addDocumentSecurityStore in place of the patched PdfStamper member of that name. It hands
 * on to iText 2.1.7 (PdfStamper in append mode writes the /DSS dictionary into the catalog, with
 * indirect /Certs, /CRLs, /OCSPs arrays of streams and an indirect /VRI dictionary keyed by the
 * upper-case hex SHA-1 of each signature) and the JDK (SHA-1).
 */
package com.lowagie.text.pdf;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PdfDocumentSecurityStore {

    private final List<byte[]> certs = new ArrayList<byte[]>();
    private final List<byte[]> crls = new ArrayList<byte[]>();
    private final List<byte[]> ocsps = new ArrayList<byte[]>();
    /** VRI key -> {certs, ocsps, crls} indexes */
    private final Map<String, int[][]> signatures = new LinkedHashMap<String, int[][]>();

    public int registerCertificate(byte[] cert) {
        return register(certs, cert);
    }

    public int registerCrl(byte[] crl) {
        return register(crls, crl);
    }

    public int registerOcspResp(byte[] ocsp) {
        return register(ocsps, ocsp);
    }

    /** The indexes are those returned by the register methods; any array may be null. */
    public void registerSignature(byte[] signature, int[] certIdx, int[] ocspIdx, int[] crlIdx)
            throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(signature);
        StringBuilder key = new StringBuilder();
        for (byte b : hash)
            key.append(String.format("%02X", b & 0xff));
        signatures.put(key.toString(), new int[][] {certIdx, ocspIdx, crlIdx});
    }

    /** Stands in for the patched PdfStamper.addDocumentSecurityStore; call before stamper.close(). */
    public static void addDocumentSecurityStore(PdfStamper stamper, PdfDocumentSecurityStore dss)
            throws IOException {
        PdfWriter writer = stamper.getWriter();
        PdfIndirectReference[] certRefs = addStreams(writer, dss.certs);
        PdfIndirectReference[] crlRefs = addStreams(writer, dss.crls);
        PdfIndirectReference[] ocspRefs = addStreams(writer, dss.ocsps);

        PdfDictionary vri = new PdfDictionary();
        for (Map.Entry<String, int[][]> sig : dss.signatures.entrySet()) {
            PdfDictionary entry = new PdfDictionary();
            putArray(entry, new PdfName("Cert"), certRefs, sig.getValue()[0]);
            putArray(entry, new PdfName("OCSP"), ocspRefs, sig.getValue()[1]);
            putArray(entry, new PdfName("CRL"), crlRefs, sig.getValue()[2]);
            entry.put(new PdfName("TU"), new PdfDate(Calendar.getInstance()));
            vri.put(new PdfName(sig.getKey()), entry);
        }

        PdfDictionary dssDic = new PdfDictionary();
        putIndirectArray(writer, dssDic, new PdfName("Certs"), certRefs);
        putIndirectArray(writer, dssDic, new PdfName("CRLs"), crlRefs);
        putIndirectArray(writer, dssDic, new PdfName("OCSPs"), ocspRefs);
        if (vri.size() > 0)
            dssDic.put(new PdfName("VRI"), writer.addToBody(vri).getIndirectReference());

        PdfDictionary catalog = stamper.getReader().getCatalog();
        catalog.put(new PdfName("DSS"), writer.addToBody(dssDic).getIndirectReference());
        stamper.stamper.markUsed(catalog);
    }

    private static int register(List<byte[]> list, byte[] data) {
        for (int i = 0; i < list.size(); i++)
            if (Arrays.equals(list.get(i), data))
                return i;
        list.add(data);
        return list.size() - 1;
    }

    private static PdfIndirectReference[] addStreams(PdfWriter writer, List<byte[]> list) throws IOException {
        PdfIndirectReference[] refs = new PdfIndirectReference[list.size()];
        for (int i = 0; i < refs.length; i++) {
            PdfStream stream = new PdfStream(list.get(i));
            stream.flateCompress();
            refs[i] = writer.addToBody(stream).getIndirectReference();
        }
        return refs;
    }

    private static void putArray(PdfDictionary dic, PdfName key, PdfIndirectReference[] refs, int[] idx) {
        if (idx == null || idx.length == 0)
            return;
        PdfArray array = new PdfArray();
        for (int i : idx)
            array.add(refs[i]);
        dic.put(key, array);
    }

    private static void putIndirectArray(PdfWriter writer, PdfDictionary dic, PdfName key, PdfIndirectReference[] refs)
            throws IOException {
        if (refs.length == 0)
            return;
        PdfArray array = new PdfArray();
        for (PdfIndirectReference ref : refs)
            array.add(ref);
        dic.put(key, writer.addToBody(array).getIndirectReference());
    }
}
