/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package p;

public class a_2 {
    public static final java.util.logging.Logger f = java.util.logging.Logger.getLogger("a_2");
    public l.j_2 c;
    public s.c_2 e;
}
