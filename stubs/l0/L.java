/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package l0;

public class L {
    public android.content.Intent a;
    public P.i_2 b;
}
