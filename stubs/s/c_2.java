/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package s;

public interface c_2 {
}
