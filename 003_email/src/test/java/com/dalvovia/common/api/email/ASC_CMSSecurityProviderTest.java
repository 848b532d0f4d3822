package com.dalvovia.common.api.email;

import static org.junit.Assert.assertTrue;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;

public class ASC_CMSSecurityProviderTest
{
  /** Job 3: the signed attributes are signed with "<digest>with<signature>" of the signer */
  @Test
  public void signsSignedAttributes() throws Exception
  {
    KeyPairGenerator obj_generator = KeyPairGenerator.getInstance("RSA");
    obj_generator.initialize(2048);
    KeyPair obj_keys = obj_generator.generateKeyPair();
    byte[] byte_attributes = { 0x31, 0x03, 0x02, 0x01, 0x01 };

    byte[] byte_signature = new ASC_CMSSecurityProvider().calculateSignatureFromSignedAttributes(AlgorithmID.rsaEncryption,
        new AlgorithmID(new ObjectID("2.16.840.1.101.3.4.2.1")), obj_keys.getPrivate(), byte_attributes);

    Signature obj_verifier = Signature.getInstance("SHA256withRSA");
    obj_verifier.initVerify(obj_keys.getPublic());
    obj_verifier.update(byte_attributes);
    assertTrue(obj_verifier.verify(byte_signature));
  }
}
