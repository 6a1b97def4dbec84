/* Stand-in for an obfuscated library internal; only the members that the project calls. */
package T;

public class a_2 implements Runnable {
    public a_2(int kind, q.k_2 owner) {
    }

    @Override
    public void run() {
    }
}
