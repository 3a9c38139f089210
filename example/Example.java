// The README's example: a web application's part, run against the farm stand-in.
import com.pelvaro.authentication.tokens.AccessToken;
import com.pelvaro.authentication.tokens.UserDomainPasswordCredentials;
import com.pelvaro.wing.AppLaunchInfo;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.UserEnvironmentAdaptor;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.GlobalConfig;
import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.types.ClientType;
import com.pelvaro.wing.types.MultiFarmAuthMode;
import com.pelvaro.wing.types.ServiceAddress;
import com.pelvaro.wing.util.ResourceBundleFactory;
import com.pelvaro.wing.webpn.FarmBinding;
import com.pelvaro.wing.webpn.FolderContentInfo;
import com.pelvaro.wing.webpn.UserContext;
import com.pelvaro.wing.webpn.WebPN;
import com.pelvaro.wing.webpnimpl.WebPNBuilderImpl;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class Example {
  /**
   * Expects the farm's host in args[0] and its port in args[1]; missing arguments, or a port that
   * is not a number, throw before any farm is reached.
   */
  public static void main(String[] args) throws Exception {
    StaticEnvironmentAdaptor env = new StaticEnvironmentAdaptor() {
      public InputStream getResourceStream(String group, String name) {
        return null; // no chain of our own: the default one is used
      }

      public ResourceBundleFactory getResourceBundleFactory(String name) {
        // Each call of the returned factory loads the named bundle for the default locale through
        // ResourceBundle.getBundle.
        return () -> ResourceBundle.getBundle(name);
      }
    };
    // The adaptor below returns these same two maps on every call, so whatever is stored in them
    // lasts for the whole run.
    Map state = new HashMap(), cache = new HashMap();
    UserEnvironmentAdaptor session = new UserEnvironmentAdaptor() {
      public Map getSessionState() { return state; }
      public Map getSessionCache() { return cache; }
    };

    // "Sample" is the farm name that the FarmBinding and the launch id below refer to; MPSSource
    // forms ids as farm name, colon, published id.
    MPSFarmConfig farm = new MPSFarmConfig("Sample", new ServiceAddress(args[0], Integer.parseInt(args[1])));
    WebPNBuilderImpl builder = new WebPNBuilderImpl();
    WebPN webpn = builder.createWebPN(
      new Configuration(Collections.singletonList(farm), new GlobalConfig(MultiFarmAuthMode.ALL)), env);

    AccessToken alice = new UserDomainPasswordCredentials("alice", "CORP", "secret");
    System.out.println("alice: " + webpn.checkAccessTokenWithExpiry(alice).getValidationResult());

    UserContext user = builder.createInitialUserContext(webpn, session);
    // Binds the farm to alice's token; MPSSource returns no resources for a farm the context has
    // no token for.
    user.getActiveFarms().add(new FarmBinding("Sample", alice));
    FolderContentInfo root = user.findFolderContent("/");
    // Prints the subfolders first, then each leaf's id and display name.
    for (int i = 0; i < root.getSubFolders().length; i++) {
      System.out.println("folder " + root.getSubFolders()[i].getDisplayName());
    }
    for (int i = 0; i < root.getLeafResources().length; i++) {
      System.out.println(root.getLeafResources()[i].getId() + " " + root.getLeafResources()[i].getDisplayName());
    }

    user.getAccessPrefs().setClientType(ClientType.ICA);
    // "Sample:notepad" follows that id form, so it names the published entry notepad at farm
    // Sample.
    AppLaunchInfo launch = user.launchApp("Sample:notepad");
    System.out.print(user.convertToICAFile(launch, null, null));
  }
}
