/*
 * Talks to the remote RPC server and to FTP hosts. callRpc prefixes every call with the device id
 * and turns any failure into a null result, which fetchMetaInfo and fetchContent convert into
 * DataMissingException. The client is built once, when the class loads, from the readlaw.rpc.url
 * system property or the default URL.
 */
package app.storage;

import android.util.Log;

import b.r.AppHelper;

import com.reader.app.remote.rpc.RpcClient;
import com.reader.app.remote.rpc.RpcClientException;
import com.reader.app.remote.rpc.RpcServerException;

import org.apache.commons.net.ftp.FTPClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class RemoteService {
	public static RpcClient rpcClient = null;
	
	static {
		try {
			URL serverUrl = new URL(System.getProperty("readlaw.rpc.url", "http://rpc.example:12359/"));
			rpcClient = new RpcClient(serverUrl);			
		} catch (Exception e) {
			Log.e("setup rpc client error", e.toString());
		}
	}
	
	/**
	 * Logs in anonymously and reads the file named by the URL as UTF-8 lines. Any error returns
	 * null rather than a partial list.
	 */
	public static ArrayList<String> fetchUrlLines(String url) {
		ArrayList<String> lines = new ArrayList<String>();
		
		try {
			URL remoteUrl = new URL(url);
			FTPClient client = new FTPClient();
			client.connect(remoteUrl.getHost(), remoteUrl.getPort());
			client.login("anonymous", "");
			
			client.enterLocalPassiveMode();
			String path = remoteUrl.getPath();
			client.changeWorkingDirectory(path);
			String filename = remoteUrl.getFile();
			InputStream input;
			input = client.retrieveFileStream(filename);
			BufferedReader reader = 
					new BufferedReader(new InputStreamReader(input, "UTF8"));
			
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
			
			client.logout();
			client.disconnect();
		} catch (Exception e) {
			Log.e("get url's content failure", e.toString());
			return null;
		}
		
		return lines;
	}
	
	public static Object callRpc(String command, Object ... params) {
		// Element 0 is the device id, and the loop's ++i shifts each parameter up one slot, so
		// params (7, "x") become (id, 7, "x"). The index is evaluated before the right side, so
		// params[i - 1] reads the parameter being shifted.
		Object[] rpcParams = new Object[params.length + 1];
		rpcParams[0] = AppHelper.getDeviceId();
		for (int i = 0; i < params.length; ) {
			rpcParams[++i] = params[i - 1];
		}
		
		Object response = null;
		try {
			response = rpcClient.call(command, rpcParams);
		} catch (RpcServerException e) {
			Log.e("rpc server error", e.toString());
		} catch (RpcClientException e) {
			Log.e("rpc client error", e.toString());
		} catch (Exception e) {
			Log.e("rpc call error", e.toString());
		}
		
		return response;
	}
	
	public static MetaInfo fetchMetaInfo(int ulid) 
			throws DataMissingException {
		Object rpcRet = callRpc("fetchMetainfo", ulid);
		if (rpcRet == null)
			throw new DataMissingException();
		
		Object[] rpcResult = (Object[]) rpcRet;
		return new MetaInfo(rpcResult);
	}
	
	public static ContentRecord fetchContent(int ulid) 
			throws DataMissingException, LicenseDeniedException {
		Object rpcRet = callRpc("fetchContent", AppHelper.getAccount(), ulid);
		if (rpcRet == null)
			throw new DataMissingException();
		
		Object[] rpcResult = (Object[]) rpcRet;
		String xml = (String) rpcResult[0];
		// The server signals a license refusal with this marker in place of XML.
		if (xml.contentEquals("SERVICE-DENIAL-BY-BAD-LICENSE")) {
			throw new LicenseDeniedException();
		}
		
		int revision = (Integer) rpcResult[1];
		
		return new ContentRecord(ulid, revision, xml);
	}
}
