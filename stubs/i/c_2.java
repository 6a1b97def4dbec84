/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package i;

public class c_2 {
    public k.i_2 a(k.i_2 value) {
        return value;
    }
}
