// Small working replacement for the SDK maker's OCSP library (com.ixvano.android.ocsplib), which is not
// served. It connects the wrapped connection and, for HTTPS, checks by OCSP (RFC 6960) that no
// certificate of the server's chain is revoked: each certificate whose issuer follows it in the chain
// and that names an OCSP responder (Authority Information Access) is asked about; the answer must be
// "good", current, and signed by the issuer or by a responder certificate the issuer signed for OCSP
// signing. A revoked or unknown certificate, or a responder that gives no such answer, fails the
// connect with SSLPeerUnverifiedException (an unreachable responder with its IOException), which the
// caller (NetworkCheckUtil.checkConnection, the pre-check before the point API calls) turns into
// "cannot connect".
// A certificate that names no responder can't be asked and passes: that is the case of a self-signed or
// private-CA certificate such as the local stand-in server's, which the caller must be able to reach
// (the same holds for a leaf whose issuer the server does not send).
package com.ixvano.android.ocsplib;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.CertID;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPRequest;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponseStatus;
import org.bouncycastle.asn1.ocsp.Request;
import org.bouncycastle.asn1.ocsp.ResponseBytes;
import org.bouncycastle.asn1.ocsp.SingleResponse;
import org.bouncycastle.asn1.ocsp.TBSRequest;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

public class OcspURLConnection {
    private static final String OCSP_SIGNING = "1.3.6.1.5.5.7.3.9";
    private static final long CLOCK_SKEW_MILLIS = 5 * 60 * 1000L;

    private final HttpURLConnection connection;

    public OcspURLConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void connect() throws IOException {
        connection.connect();
        if (!(connection instanceof HttpsURLConnection)) {
            return;
        }
        Certificate[] chain = ((HttpsURLConnection) connection).getServerCertificates();
        for (int i = 0; i + 1 < chain.length; i++) {
            X509Certificate certificate = (X509Certificate) chain[i];
            String responder = responderUrl(certificate);
            if (responder != null) {
                check(certificate, (X509Certificate) chain[i + 1], responder);
            }
        }
    }

    private static String responderUrl(X509Certificate certificate) {
        byte[] extension = certificate.getExtensionValue(Extension.authorityInfoAccess.getId());
        if (extension == null) {
            return null;
        }
        AuthorityInformationAccess access = AuthorityInformationAccess.getInstance(
                ASN1OctetString.getInstance(extension).getOctets());
        for (AccessDescription description : access.getAccessDescriptions()) {
            GeneralName location = description.getAccessLocation();
            if (description.getAccessMethod().equals(AccessDescription.id_ad_ocsp)
                    && location.getTagNo() == GeneralName.uniformResourceIdentifier) {
                return location.getName().toString();
            }
        }
        return null;
    }

    private void check(X509Certificate certificate, X509Certificate issuer, String responder) throws IOException {
        String subject = certificate.getSubjectX500Principal().getName();
        try {
            CertID id = certId(certificate, issuer);
            OCSPRequest request = new OCSPRequest(
                    new TBSRequest(null, new DERSequence(new Request(id, null)), (org.bouncycastle.asn1.x509.Extensions) null), null);
            OCSPResponse response = OCSPResponse.getInstance(post(responder, request.getEncoded()));
            if (response.getResponseStatus().getIntValue() != OCSPResponseStatus.SUCCESSFUL) {
                throw new SSLPeerUnverifiedException("OCSP responder refused (" + response.getResponseStatus().getIntValue() + "): " + subject);
            }
            ResponseBytes bytes = response.getResponseBytes();
            if (bytes == null || !bytes.getResponseType().equals(OCSPObjectIdentifiers.id_pkix_ocsp_basic)) {
                throw new SSLPeerUnverifiedException("OCSP response of unknown type: " + subject);
            }
            BasicOCSPResponse basic = BasicOCSPResponse.getInstance(bytes.getResponse().getOctets());
            if (!signedByIssuer(basic, issuer)) {
                throw new SSLPeerUnverifiedException("OCSP response not signed for the issuer: " + subject);
            }
            ASN1Sequence responses = basic.getTbsResponseData().getResponses();
            for (int i = 0; i < responses.size(); i++) {
                SingleResponse single = SingleResponse.getInstance(responses.getObjectAt(i));
                if (sameCertificate(single.getCertID(), id)) {
                    checkStatus(single, subject);
                    return;
                }
            }
            throw new SSLPeerUnverifiedException("OCSP response has no status for " + subject);
        } catch (GeneralSecurityException | java.text.ParseException | IllegalArgumentException e) {
            SSLPeerUnverifiedException failure = new SSLPeerUnverifiedException("OCSP check failed for " + subject);
            failure.initCause(e);
            throw failure;
        }
    }

    private static CertID certId(X509Certificate certificate, X509Certificate issuer) throws GeneralSecurityException {
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] nameHash = sha1.digest(issuer.getSubjectX500Principal().getEncoded());
        byte[] keyHash = sha1.digest(SubjectPublicKeyInfo.getInstance(issuer.getPublicKey().getEncoded())
                .getPublicKeyData().getBytes());
        return new CertID(new AlgorithmIdentifier(X509ObjectIdentifiers.id_SHA1, DERNull.INSTANCE),
                new DEROctetString(nameHash), new DEROctetString(keyHash), new ASN1Integer(certificate.getSerialNumber()));
    }

    private byte[] post(String responder, byte[] request) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(responder).openConnection();
        try {
            http.setConnectTimeout(connection.getConnectTimeout());
            http.setReadTimeout(connection.getReadTimeout());
            http.setDoOutput(true);
            http.setRequestMethod("POST");
            http.setRequestProperty("Content-Type", "application/ocsp-request");
            http.setRequestProperty("Accept", "application/ocsp-response");
            try (OutputStream out = http.getOutputStream()) {
                out.write(request);
            }
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new SSLPeerUnverifiedException("OCSP responder answered HTTP " + http.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = http.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toByteArray();
        } finally {
            http.disconnect();
        }
    }

    /** Signed by the issuer itself, or by a current certificate the issuer gave for OCSP signing. */
    private static boolean signedByIssuer(BasicOCSPResponse basic, X509Certificate issuer) throws GeneralSecurityException, IOException {
        if (verifies(basic, issuer.getPublicKey())) {
            return true;
        }
        ASN1Sequence certs = basic.getCerts();
        if (certs == null) {
            return false;
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        for (int i = 0; i < certs.size(); i++) {
            X509Certificate responder = (X509Certificate) factory.generateCertificate(
                    new ByteArrayInputStream(certs.getObjectAt(i).toASN1Primitive().getEncoded()));
            List<String> usage = responder.getExtendedKeyUsage();
            if (usage == null || !usage.contains(OCSP_SIGNING)) {
                continue;
            }
            try {
                responder.verify(issuer.getPublicKey());
                responder.checkValidity();
            } catch (GeneralSecurityException e) {
                continue;
            }
            if (verifies(basic, responder.getPublicKey())) {
                return true;
            }
        }
        return false;
    }

    private static boolean verifies(BasicOCSPResponse basic, PublicKey key) throws GeneralSecurityException, IOException {
        Signature signature = Signature.getInstance(basic.getSignatureAlgorithm().getAlgorithm().getId(),
                Provider.INSTANCE);
        signature.initVerify(key);
        signature.update(basic.getTbsResponseData().getEncoded(ASN1Encoding.DER));
        try {
            return signature.verify(basic.getSignature().getOctets());
        } catch (java.security.SignatureException e) {
            return false;
        }
    }

    private static boolean sameCertificate(CertID a, CertID b) {
        return a.getHashAlgorithm().getAlgorithm().equals(b.getHashAlgorithm().getAlgorithm())
                && a.getIssuerNameHash().equals(b.getIssuerNameHash())
                && a.getIssuerKeyHash().equals(b.getIssuerKeyHash())
                && a.getSerialNumber().equals(b.getSerialNumber());
    }

    private static void checkStatus(SingleResponse single, String subject) throws IOException, java.text.ParseException {
        long now = System.currentTimeMillis();
        Date thisUpdate = single.getThisUpdate().getDate();
        Date nextUpdate = single.getNextUpdate() == null ? null : single.getNextUpdate().getDate();
        if (thisUpdate.getTime() > now + CLOCK_SKEW_MILLIS
                || (nextUpdate != null && nextUpdate.getTime() < now - CLOCK_SKEW_MILLIS)) {
            throw new SSLPeerUnverifiedException("OCSP status is not current: " + subject);
        }
        switch (single.getCertStatus().getTagNo()) {
            case 0:
                return;
            case 1:
                throw new SSLPeerUnverifiedException("Certificate revoked: " + subject);
            default:
                throw new SSLPeerUnverifiedException("Certificate status unknown to the OCSP responder: " + subject);
        }
    }

    /** Bouncy Castle's provider, made once, for the response signature algorithms by OID. */
    private static final class Provider {
        static final BouncyCastleProvider INSTANCE = new BouncyCastleProvider();
    }
}
