/*
 * Supplies Apache HttpClient with NTLM authentication schemes that delegate message handling to a
 * JCIFSEngine, creating a fresh scheme on each call.
 */
package ntlm;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NTLMSchemeFactory implements AuthSchemeFactory
{
	@Override
	public AuthScheme newInstance(HttpParams params)
	{
		return new NTLMScheme(new JCIFSEngine());
	}
}
