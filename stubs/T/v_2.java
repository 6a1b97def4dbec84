/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package T;

public class v_2 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
}
