// Stand-in for the law service's XML-RPC endpoint and its FTP update server; not the real service.
package standin;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcErrorLogger;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

/** Both servers on 127.0.0.1, serving the data set of {@link LawData}. */
public final class StandInServers {
    public static final String APP_VERSION = "1.1";
    public static final String[] UPDATE_FILES = {"update-2-meta.sql", "update-2-content.sql"};
    private static final Set<String> METHODS = Set.of("checkAppUpdate", "checkDataUpdateV3", "syncLicense",
            "fetchMetainfo", "fetchContent", "ts", "fts", "registerAccount", "login", "logout",
            "applySubscription", "sendSubscriptionEmail", "uploadLog", "uploadSubject");

    /** Rows received by uploadLog, each Object[]{Integer type, String info or null, Long timestamp}. */
    public static final List<Object[]> uploadedLogs = Collections.synchronizedList(new ArrayList<>());
    /** Property lists received by uploadSubject, parsed. */
    public static final List<NSObject> uploadedSubjects = Collections.synchronizedList(new ArrayList<>());

    private static StandInServers shared;

    public final int rpcPort;
    public final int ftpPort;
    public final String rpcUrl;
    public final Path ftpHome;

    private final LawData data = new LawData();
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Set<String> applied = ConcurrentHashMap.newKeySet();

    /** Starts both servers once per JVM on free ports and points readlaw.rpc.url at the RPC one. */
    public static synchronized StandInServers shared() {
        if (shared == null) {
            try {
                shared = new StandInServers(0, 0);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in servers did not start", e);
            }
            System.setProperty("readlaw.rpc.url", shared.rpcUrl);
        }
        return shared;
    }

    public static void main(String[] args) throws Exception {
        StandInServers s = new StandInServers(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.setProperty("readlaw.rpc.url", s.rpcUrl);
        System.out.println("XML-RPC " + s.rpcUrl);
        System.out.println("FTP port " + s.ftpPort + " (" + s.ftpHome + ")");
    }

    private StandInServers(int rpcPort, int ftpPort) throws Exception {
        ftpHome = Files.createTempDirectory("readlaw-ftp");
        ftpHome.toFile().deleteOnExit();
        String[] sql = {data.metaSql(), data.contentSql()};
        for (int i = 0; i < UPDATE_FILES.length; i++) {
            Path file = Files.writeString(ftpHome.resolve(UPDATE_FILES[i]), sql[i], StandardCharsets.UTF_8);
            file.toFile().deleteOnExit();
        }
        this.ftpPort = startFtp(ftpPort);

        WebServer web = new WebServer(rpcPort, InetAddress.getByName("127.0.0.1"));
        ((XmlRpcServerConfigImpl) web.getXmlRpcServer().getConfig()).setEnabledForExtensions(true);
        web.getXmlRpcServer().setErrorLogger(new XmlRpcErrorLogger() {
            @Override
            public void log(String message, Throwable t) {
                System.err.println("stand-in RPC fault: " + message);
            }
        });
        web.getXmlRpcServer().setHandlerMapping(new XmlRpcHandlerMapping() {
            @Override
            public XmlRpcHandler getHandler(String name) throws XmlRpcNoSuchHandlerException {
                if (!METHODS.contains(name))
                    throw new XmlRpcNoSuchHandlerException("No such handler: " + name);
                return request -> call(name, params(request));
            }
        });
        web.start();
        this.rpcPort = web.getPort();
        rpcUrl = "http://127.0.0.1:" + this.rpcPort + "/";
    }

    private int startFtp(int port) throws Exception {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory dataConnection = new DataConnectionConfigurationFactory();
        dataConnection.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(dataConnection.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        ConnectionConfigFactory connection = new ConnectionConfigFactory();
        connection.setAnonymousLoginEnabled(true);
        factory.setConnectionConfig(connection.createConnectionConfig());
        BaseUser anonymous = new BaseUser();
        anonymous.setName("anonymous");
        anonymous.setHomeDirectory(ftpHome.toString());
        factory.getUserManager().save(anonymous);
        DefaultFtpServer server = (DefaultFtpServer) factory.createServer();
        server.start();
        return server.getListener("default").getPort();
    }

    private static Object[] params(XmlRpcRequest request) {
        Object[] p = new Object[request.getParameterCount()];
        for (int i = 0; i < p.length; i++)
            p[i] = request.getParameter(i);
        return p;
    }

    /** One RPC; p[0] is the device id. */
    private Object call(String name, Object[] p) throws XmlRpcException {
        switch (name) {
            case "checkAppUpdate":
                return compareVersions((String) p[1], APP_VERSION) < 0 ? APP_VERSION : "";
            case "checkDataUpdateV3":
                if ((Integer) p[1] >= data.version)
                    return new Object[] {"数据已是最新版本", ""};
                List<String> urls = new ArrayList<>();
                for (String file : UPDATE_FILES)
                    urls.add("ftp://127.0.0.1:" + ftpPort + "/" + file);
                return new Object[] {"新增" + data.laws.size() + "部法规，是否更新？", String.join(";", urls)};
            case "syncLicense":
                return "NO_LICENSE";
            case "fetchMetainfo": {
                LawData.Law l = law(p[1]);
                return new Object[] {l.ulid, l.corename, l.owner, l.level, l.effect, l.edate, l.rlrank};
            }
            case "fetchContent": {
                LawData.Law l = law(p[2]);
                return l.free ? new Object[] {l.xml, l.revision} : new Object[] {"SERVICE-DENIAL-BY-BAD-LICENSE", 0};
            }
            case "ts":
                return titleSearch(words((String) p[1]));
            case "fts":
                return fullTextSearch(words((String) p[1]));
            case "registerAccount": {
                String email = (String) p[1], password = (String) p[2];
                if (email == null || password == null || !email.contains("@") || password.length() < 6)
                    return "FAIL";
                return accounts.putIfAbsent(email, password) == null ? "OK" : "EXISTED_ACCOUNT";
            }
            case "login":
                return p[1] != null && p[2] != null && p[2].equals(accounts.get((String) p[1])) ? "OK" : "FAIL";
            case "applySubscription":
                if (p[1] == null || !accounts.containsKey((String) p[1]))
                    return "NO_ACCOUNT";
                applied.add((String) p[1]);
                return "OK";
            case "logout":
            case "sendSubscriptionEmail":
                return "OK";
            case "uploadLog":
                for (Object row : (Object[]) p[1])
                    uploadedLogs.add((Object[]) row);
                return ((Object[]) p[1]).length;
            case "uploadSubject": {
                List<NSObject> parsed = new ArrayList<>();
                for (Object bytes : (Object[]) p[1]) {
                    try {
                        parsed.add(PropertyListParser.parse((byte[]) bytes));
                    } catch (Exception e) {
                        throw new XmlRpcException("unreadable subject plist: " + e);
                    }
                }
                uploadedSubjects.addAll(parsed);
                return parsed.size();
            }
            default:
                throw new XmlRpcNoSuchHandlerException("No such handler: " + name);
        }
    }

    /** True when the account has applied for a subscription. */
    public boolean hasApplied(String account) {
        return applied.contains(account);
    }

    private LawData.Law law(Object ulid) throws XmlRpcException {
        LawData.Law l = data.laws.get((Integer) ulid);
        if (l == null)
            throw new XmlRpcException("no such law: " + ulid);
        return l;
    }

    private HashMap<String, Object> titleSearch(List<String> words) {
        List<Object> hits = new ArrayList<>();
        for (LawData.Law l : data.laws.values())
            if (words.stream().allMatch(l.corename::contains))
                hits.add(l.ulid);
        HashMap<String, Object> result = new HashMap<>();
        result.put("content", hits.toArray());
        return result;
    }

    private HashMap<String, Object> fullTextSearch(List<String> tokens) {
        List<Object> content = new ArrayList<>();
        for (LawData.Law l : data.laws.values()) {
            List<Object> hits = new ArrayList<>();
            for (int i = 0; i < l.nodes.size(); i++) {
                String text = l.nodes.get(i).text;
                if (tokens.stream().anyMatch(text::contains))
                    hits.add(i);
            }
            if (!hits.isEmpty())
                content.add(new Object[] {new Object[] {l.ulid, l.revision}, hits.toArray()});
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("content", content.toArray());
        result.put("tokens", tokens.toArray());
        return result;
    }

    private static List<String> words(String query) {
        List<String> words = new ArrayList<>();
        for (String w : query.trim().split("\\s+"))
            if (!w.isEmpty())
                words.add(w);
        return words;
    }

    /** Compares dotted version numbers, e.g. "1.0.2" < "1.1"; non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0)
                return d;
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
