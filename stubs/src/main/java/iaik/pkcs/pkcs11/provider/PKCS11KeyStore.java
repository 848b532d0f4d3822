/*
 * Stand-in for the IAIK PKCS#11 provider's key store "PKCS11KeyStore": a view of the in-memory
 * token. Loading it logs in with the PIN. Its aliases are the labels of the token's private and
 * secret keys and certificates; a key entry's certificate carries the key's label, the rest of
 * its chain is found on the token by issuer. Certificates are parsed by the JDK.
 */
package iaik.pkcs.pkcs11.provider;

import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.objects.PrivateKey;
import iaik.pkcs.pkcs11.objects.SecretKey;
import iaik.pkcs.pkcs11.objects.Storage;
import iaik.pkcs.pkcs11.objects.X509PublicKeyCertificate;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11Key;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11PrivateKey;
import iaik.pkcs.pkcs11.provider.keys.IAIKPKCS11SecretKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class PKCS11KeyStore extends KeyStoreSpi {

	private final IAIKPkcs11 provider;

	PKCS11KeyStore(IAIKPkcs11 provider) {
		this.provider = provider;
	}

	private Token token() {
		return provider.getTokenManager().getToken();
	}

	private iaik.pkcs.pkcs11.objects.Object[] find(Storage template, String label) {
		if (label != null) {
			template.getLabel().setCharArrayValue(label.toCharArray());
		}
		return token().find(template);
	}

	private iaik.pkcs.pkcs11.objects.Key keyObject(String alias) {
		iaik.pkcs.pkcs11.objects.Object[] found = find(new PrivateKey(), alias);
		if (found.length == 0) {
			found = find(new SecretKey(), alias);
		}
		return (found.length > 0) ? (iaik.pkcs.pkcs11.objects.Key) found[0] : null;
	}

	private static X509Certificate parse(byte[] encoded) {
		try {
			return (X509Certificate) CertificateFactory.getInstance("X.509", "SUN")
					.generateCertificate(new ByteArrayInputStream(encoded));
		} catch (Exception ex) {
			throw new IAIKPkcs11Exception("Bad certificate on token: " + ex);
		}
	}

	private void addCertificate(String label, byte[] encoded) {
		X509PublicKeyCertificate obj = new X509PublicKeyCertificate();
		obj.getToken().setBooleanValue(true);
		obj.getPrivate().setBooleanValue(false);
		obj.getLabel().setCharArrayValue(label.toCharArray());
		obj.getValue().setByteArrayValue(encoded);
		token().add(obj, null);
	}

	private void destroy(iaik.pkcs.pkcs11.objects.Object[] objects) throws KeyStoreException {
		try {
			for (iaik.pkcs.pkcs11.objects.Object obj : objects) {
				provider.getTokenManager().getSession(true).destroyObject(obj);
			}
		} catch (TokenException ex) {
			throw new KeyStoreException(ex);
		}
	}

	public void engineLoad(InputStream stream, char[] password) throws IOException {
		try {
			token().login(password);
		} catch (TokenException ex) {
			throw new IOException("Login to token failed: " + ex.getMessage(), ex);
		}
	}

	/** The objects are on the token already. */
	public void engineStore(OutputStream stream, char[] password) {
	}

	public Enumeration<String> engineAliases() {
		Set<String> aliases = new LinkedHashSet<String>();
		for (Storage template : new Storage[] { new PrivateKey(), new SecretKey(), new X509PublicKeyCertificate() }) {
			for (iaik.pkcs.pkcs11.objects.Object obj : find(template, null)) {
				aliases.add(new String(((Storage) obj).getLabel().getCharArrayValue()));
			}
		}
		return Collections.enumeration(aliases);
	}

	public boolean engineContainsAlias(String alias) {
		return Collections.list(engineAliases()).contains(alias);
	}

	public int engineSize() {
		return Collections.list(engineAliases()).size();
	}

	public boolean engineIsKeyEntry(String alias) {
		return keyObject(alias) != null;
	}

	public boolean engineIsCertificateEntry(String alias) {
		return find(new X509PublicKeyCertificate(), alias).length > 0;
	}

	public Key engineGetKey(String alias, char[] password) {
		iaik.pkcs.pkcs11.objects.Key obj = keyObject(alias);
		if (obj instanceof PrivateKey) {
			return new IAIKPKCS11PrivateKey(provider.getTokenManager(), (PrivateKey) obj);
		}
		return (obj == null) ? null : new IAIKPKCS11SecretKey(provider.getTokenManager(), (SecretKey) obj);
	}

	public Certificate engineGetCertificate(String alias) {
		iaik.pkcs.pkcs11.objects.Object[] found = find(new X509PublicKeyCertificate(), alias);
		return (found.length == 0) ? null : parse(((X509PublicKeyCertificate) found[0]).getValue().getByteArrayValue());
	}

	public Certificate[] engineGetCertificateChain(String alias) {
		X509Certificate cert = (X509Certificate) engineGetCertificate(alias);
		if (cert == null) {
			return null;
		}
		List<X509Certificate> chain = new ArrayList<X509Certificate>();
		chain.add(cert);
		while (cert != null && !cert.getIssuerX500Principal().equals(cert.getSubjectX500Principal())) {
			X509Certificate issuer = null;
			for (iaik.pkcs.pkcs11.objects.Object obj : find(new X509PublicKeyCertificate(), null)) {
				X509Certificate candidate = parse(((X509PublicKeyCertificate) obj).getValue().getByteArrayValue());
				if (candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal()) && !chain.contains(candidate)) {
					issuer = candidate;
					chain.add(issuer);
					break;
				}
			}
			cert = issuer;
		}
		return chain.toArray(new X509Certificate[chain.size()]);
	}

	public String engineGetCertificateAlias(Certificate cert) {
		for (iaik.pkcs.pkcs11.objects.Object obj : find(new X509PublicKeyCertificate(), null)) {
			if (parse(((X509PublicKeyCertificate) obj).getValue().getByteArrayValue()).equals(cert)) {
				return new String(((Storage) obj).getLabel().getCharArrayValue());
			}
		}
		return null;
	}

	public Date engineGetCreationDate(String alias) {
		return null;
	}

	/**
	 * Stores the chain for a key of this token under the alias: the first certificate gets the
	 * alias as label, the others their subject name unless they are on the token already.
	 */
	public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
			throws KeyStoreException {
		if (!(key instanceof IAIKPKCS11Key)) {
			throw new KeyStoreException("Only keys of this token can be stored");
		}
		((IAIKPKCS11Key) key).getKeyObject().getLabel().setCharArrayValue(alias.toCharArray());
		destroy(find(new X509PublicKeyCertificate(), alias));
		try {
			for (int i = 0; chain != null && i < chain.length; i++) {
				X509PublicKeyCertificate template = new X509PublicKeyCertificate();
				template.getValue().setByteArrayValue(chain[i].getEncoded());
				if (i == 0) {
					addCertificate(alias, chain[i].getEncoded());
				} else if (token().find(template).length == 0) {
					addCertificate(parse(chain[i].getEncoded()).getSubjectX500Principal().getName(), chain[i].getEncoded());
				}
			}
		} catch (CertificateEncodingException ex) {
			throw new KeyStoreException(ex);
		}
	}

	public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
		throw new KeyStoreException("Only keys of this token can be stored");
	}

	public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		destroy(find(new X509PublicKeyCertificate(), alias));
		try {
			addCertificate(alias, cert.getEncoded());
		} catch (CertificateEncodingException ex) {
			throw new KeyStoreException(ex);
		}
	}

	public void engineDeleteEntry(String alias) throws KeyStoreException {
		destroy(find(new PrivateKey(), alias));
		destroy(find(new SecretKey(), alias));
		destroy(find(new X509PublicKeyCertificate(), alias));
	}
}
