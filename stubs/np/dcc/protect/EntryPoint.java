// Stand-in for the code-protection loader that registered MainActivity's native methods. Those
// methods are plain Java here, so there is nothing to load.
package np.dcc.protect;

public class EntryPoint {

    public static void stub(int index) {
    }
}
