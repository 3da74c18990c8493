// Stand-in for the Windows (IIS) NTLM authentication in front of the press-review web service, which can't
// be had here: one object per connection, since NTLM authenticates a connection. Built on jcifs 1.3.17.
// It accepts the LMv2/NTLMv2 responses that jcifs' Type3Message sends by default, and also NTLMv1, LM and
// the NTLM2 session response.
package standin;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.smb.NtlmPasswordAuthentication;

final class Ntlm {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, String> accounts;   // lower-case user -> password
    private byte[] challenge;   // sent in our type 2, awaiting the type 3
    private String authenticated;

    Ntlm(Map<String, String> accounts) { this.accounts = accounts; }

    /** The user this connection authenticated as, or null. */
    String user() { return authenticated; }

    /** Null when the request may go on; otherwise the WWW-Authenticate value of a 401. */
    String check(String authorization) {
        if (authorization == null || !authorization.regionMatches(true, 0, "NTLM ", 0, 5))
            return authenticated != null ? null : "NTLM";
        try {
            byte[] msg = Base64.getDecoder().decode(authorization.substring(5).trim());
            int type = msg.length > 8 ? msg[8] : 0;
            if (type == 1) {
                authenticated = null;
                challenge = new byte[8];
                RANDOM.nextBytes(challenge);
                Type2Message t2 = new Type2Message(new Type1Message(msg), challenge, null);
                return "NTLM " + Base64.getEncoder().encodeToString(t2.toByteArray());
            }
            if (type == 3 && challenge != null) {
                Type3Message t3 = new Type3Message(msg);
                byte[] c = challenge;
                challenge = null;
                if (verify(t3, c)) { authenticated = t3.getUser(); return null; }
            }
        } catch (Exception e) {
            System.out.println("[standin] bad NTLM message: " + e);
        }
        challenge = null;
        return "NTLM";   // a failed type 3 ends in a plain challenge: the client gives up
    }

    private boolean verify(Type3Message t3, byte[] ch) {
        String u = t3.getUser(), dom = t3.getDomain() == null ? "" : t3.getDomain();
        String password = u == null ? null : accounts.get(u.toLowerCase());
        if (password == null) return false;
        byte[] lm = t3.getLMResponse(), nt = t3.getNTResponse();
        if (lm != null && lm.length == 24) {
            if (eq(lm, NtlmPasswordAuthentication.getLMv2Response(dom, u, password, ch, Arrays.copyOfRange(lm, 16, 24)))
                    || eq(lm, NtlmPasswordAuthentication.getPreNTLMResponse(password, ch))) return true;
        }
        if (nt != null && nt.length == 24) {
            if (eq(nt, NtlmPasswordAuthentication.getNTLMResponse(password, ch))) return true;
            if (lm != null && lm.length == 24 && eq(nt, NtlmPasswordAuthentication.getNTLM2Response(
                    NtlmPasswordAuthentication.nTOWFv1(password), ch, lm))) return true;
        }
        if (nt != null && nt.length >= 48) {   // NTLMv2: HMAC(16) + blob(1,1,0,0, 0*4, time(8), client challenge(8), 0*4, target info, 0*4)
            long time = 0;
            for (int i = 7; i >= 0; i--) time = (time << 8) | (nt[24 + i] & 0xff);
            byte[] cc = Arrays.copyOfRange(nt, 32, 40), ti = Arrays.copyOfRange(nt, 44, nt.length - 4);
            byte[] key = NtlmPasswordAuthentication.nTOWFv2(dom, u, password);
            if (eq(nt, NtlmPasswordAuthentication.getNTLMv2Response(key, ch, cc, time, ti.length == 0 ? null : ti))) return true;
        }
        return false;
    }

    private static boolean eq(byte[] a, byte[] b) { return a != null && b != null && Arrays.equals(a, b); }
}
