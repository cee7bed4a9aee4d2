/*
 * Wraps a shared BlockCipher for string encryption. fromKeyMaterial derives 48 bytes from a string
 * and splits them into a 32-byte key and the 16-byte IV that follows it. encrypt and decrypt
 * convert text through UTF-8 and Base64.
 */
package RenviRo;

class Aes256Cipher extends BaseCipher
{
	private final byte[] key;
	private final byte[] iv;
	private final BlockCipher cipher = new BlockCipher();

	private Aes256Cipher(byte[] key, byte[] iv) throws Exception
	{
		cipher.setMode(1);
		cipher.setPadding(3);

		this.key = key;
		this.iv = iv;
	}

	public static Aes256Cipher fromKeyMaterial(String keyMaterial) throws Exception
	{
		byte[] material = deriveBytes(keyMaterial, 32 + 16);
		byte[] key = new byte[32];
		byte[] iv = new byte[16];
		System.arraycopy(material, 0, key, 0, key.length);
		System.arraycopy(material, key.length, iv, 0, iv.length);
		return new Aes256Cipher(key, iv);
	}

	@Override
	public String getAlgorithm()
	{
		return "AES256";
	}

	@Override
	public String encrypt(String data) throws Exception
	{
		byte[] bytes = StringUtils.getBytes(data, "utf-8");
		// Key and IV are set again on every call because the one BlockCipher instance is reused
		// from call to call.
		cipher.setKey(key);
		cipher.setIv(iv);
		cipher.update(bytes);
		return StringUtils.encodeBase64(cipher.getOutput());
	}

	@Override
	public String decrypt(String data) throws Exception
	{
		byte[] bytes = StringUtils.decodeBase64(data);
		cipher.setKey(key);
		cipher.setIv(iv);
		cipher.update(bytes);
		cipher.finish();
		return StringUtils.toString(cipher.getOutput(), "utf-8");
	}

	@Override
	public void close()
	{
	}
}
