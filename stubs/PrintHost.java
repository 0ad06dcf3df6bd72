// Stand-in for the PT-ElroTro print server, so that the Print Station can be tried and tested here.
// Run as: java stubs/PrintHost.java PORT FOLDER ACCOUNT ACCOUNTNAME LOCATION LOCATIONNAME
// and start the Print Station with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
// It queues the files in FOLDER/jobs (by name; the id of a job is its file name), moves a confirmed
// job into FOLDER/confirmed, appends job errors to FOLDER/errors.txt and serves FOLDER/background.jpg.

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PrintHost
{
	public static void main(String[] args) throws Exception
	{
		File folder = new File(args[1]);
		File jobs = new File(folder, "jobs");
		File confirmed = new File(folder, "confirmed");
		String account = args[2], accountName = args[3], location = args[4], locationName = args[5];

		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			Map<String, String> query = new HashMap<>();
			for (String pair : String.valueOf(uri.getRawQuery()).split("&"))
			{
				String[] parts = pair.split("=", 2);
				query.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
			}
			String path = uri.getPath();
			String id = query.get("printjobid");
			int status = 200;
			byte[] body = "OK".getBytes();

			if (path.startsWith("/imagebackground"))
			{
				File background = new File(folder, "background.jpg");
				if (location.equals(query.get("locationcode")) && background.isFile())
					body = Files.readAllBytes(background.toPath());
				else
				{
					status = 404;
					body = "No background".getBytes();
				}
			}
			else if (path.startsWith("/photos/") && new File(jobs, path.substring(8)).isFile())
				body = Files.readAllBytes(new File(jobs, path.substring(8)).toPath());
			else if (!path.startsWith("/prints/"))
			{
				status = 404;
				body = "Not Found".getBytes();
			}
			else if (!account.equals(query.get("photographer")) || !location.equals(query.get("locationid")))
			{
				status = 403;
				body = "Unknown account or location".getBytes();
			}
			else if (path.startsWith("/prints/getjob"))
			{
				String[] names = jobs.list();
				if (names != null && names.length > 0)
				{
					Arrays.sort(names);
					String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/" + names[0];
					body = ("<?xml version=\"1.0\"?><response><print id='" + names[0] + "'><imageurl>" + url + "</imageurl></print></response>").getBytes();
				}
				else
				{
					status = 404;
					body = ("<?xml version=\"1.0\"?><response><message>No Print Jobs Available</message><accountname>" + accountName
							+ "</accountname><locationname>" + locationName + "</locationname></response>").getBytes();
				}
			}
			else if (path.startsWith("/prints/confirmjob") && id != null && new File(jobs, id).isFile())
			{
				confirmed.mkdirs();
				Files.move(new File(jobs, id).toPath(), new File(confirmed, id).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			else if (path.startsWith("/prints/errorjob"))
				Files.write(new File(folder, "errors.txt").toPath(), (id + " " + query.get("message") + "\n").getBytes(), StandardOpenOption.CREATE,
						StandardOpenOption.APPEND);
			else
			{
				status = 404;
				body = "Unknown job".getBytes();
			}

			System.out.println(status + " " + uri);
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("PrintHost listening on port " + args[0] + ", serving " + folder);
	}
}
