package ntlm;

import java.io.IOException;

import jcifs.ntlmssp.NtlmFlags;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

/**
 * NTLM messages for HttpClient's NTLMScheme, built by jcifs.
 * The strings exchanged with NTLMScheme are the Base64 bodies of the
 * "Authorization: NTLM ..." / "WWW-Authenticate: NTLM ..." headers.
 */
public class JCIFSEngine implements NTLMEngine
{
	// what the client offers in the negotiate message
	private static final int FLAGS_TYPE1 =
			NtlmFlags.NTLMSSP_NEGOTIATE_UNICODE
			| NtlmFlags.NTLMSSP_NEGOTIATE_OEM
			| NtlmFlags.NTLMSSP_REQUEST_TARGET
			| NtlmFlags.NTLMSSP_NEGOTIATE_NTLM
			| NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2
			| NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN
			| NtlmFlags.NTLMSSP_NEGOTIATE_128
			| NtlmFlags.NTLMSSP_NEGOTIATE_56;

	// options of the challenge that the answer keeps, when the server grants them;
	// Type3Message adds NTLM and the character set (Unicode or OEM) by itself
	private static final int FLAGS_TYPE3 =
			NtlmFlags.NTLMSSP_NEGOTIATE_NTLM2
			| NtlmFlags.NTLMSSP_NEGOTIATE_ALWAYS_SIGN
			| NtlmFlags.NTLMSSP_NEGOTIATE_128
			| NtlmFlags.NTLMSSP_NEGOTIATE_56;

	@Override
	public String generateType1Msg(String domain, String workstation)
			throws NTLMEngineException
	{
		// empty names are not sent; a null workstation would make jcifs
		// put in the local host name
		Type1Message negotiate = new Type1Message(FLAGS_TYPE1,
				vuotoSeNull(domain), vuotoSeNull(workstation));
		return Base64.encode(negotiate.toByteArray());
	}

	@Override
	public String generateType3Msg(String user, String pwd, String domain,
			String workstation, String challenge) throws NTLMEngineException
	{
		if (challenge == null || challenge.trim().length() == 0)
			throw new NTLMEngineException("NTLM challenge mancante");

		Type2Message sfida;
		try
		{
			sfida = new Type2Message(Base64.decode(challenge.trim()));
		}
		catch (IOException e)
		{
			throw new NTLMEngineException("NTLM challenge non valido", e);
		}
		catch (RuntimeException e)
		{
			// malformed Base64 or a truncated message
			throw new NTLMEngineException("NTLM challenge non valido", e);
		}

		try
		{
			// jcifs computes the responses (NTLMv2 by default) from the
			// challenge, the target information and the credentials
			Type3Message risposta = new Type3Message(sfida,
					vuotoSeNull(pwd), vuotoSeNull(domain), vuotoSeNull(user),
					vuotoSeNull(workstation), sfida.getFlags() & FLAGS_TYPE3);
			return Base64.encode(risposta.toByteArray());
		}
		catch (RuntimeException e)
		{
			throw new NTLMEngineException("Impossibile calcolare la risposta NTLM", e);
		}
	}

	private static String vuotoSeNull(String s)
	{
		return s == null ? "" : s;
	}
}
