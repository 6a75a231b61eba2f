import com.selmebex.datacrypt.KeyContext;

/**
 * Encrypts a value with one of the library's data types and decrypts it back.
 * Usage: DataTypeExample <data type class, e.g. CreditCardNumber> <value> <tweak>
 */
public class DataTypeExample {
	public static void main(String[] args) throws Exception {
		String className = args[0].contains(".") ? args[0] : "com.selmebex.datacrypt." + args[0];
		KeyContext kc = new KeyContext("ExampleRing", "ExampleKey", "1.0");
		Object dataType = Class.forName(className).getConstructor(KeyContext.class).newInstance(kc);
		Class<?> type = dataType.getClass();
		String encrypted = (String) type.getMethod("encrypt", String.class, String.class).invoke(dataType, args[1], args[2]);
		String decrypted = (String) type.getMethod("decrypt", String.class, String.class).invoke(dataType, encrypted, args[2]);
		System.out.println("encrypted: " + encrypted);
		System.out.println("decrypted: " + decrypted);
	}
}
