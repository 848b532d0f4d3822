// Stand-in for the vendor's S/MIME trust verifier, written from the call sites: the code only
// declares a field of this type, so it has no members.
package iaik.smime;

public class TrustVerifier
{
}
