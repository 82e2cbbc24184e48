/*
 * Stand-in for the notice and cross-promotion server (notice.example, cross.example), which can't be
 * had here. It serves the files of one folder over HTTP on 127.0.0.1, at a free port: the path of a
 * request names the file under that folder, and a missing file answers 404. stubs/www holds the
 * folder laid out as the app's URLs: 216/notice, ads/casual101/cross_setting.txt and the images.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class        NoticeServer
{
    private final   HttpServer  m_server;

    public NoticeServer(final File root) throws IOException
    {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(root, exchange.getRequestURI().getPath());
                if(file.isFile())
                {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
                else
                {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        m_server.start();
    }

    /**
     * The server's address, such as http://127.0.0.1:40123, without a trailing slash.
     */
    public String GetUrl()
    {
        return "http://127.0.0.1:" + m_server.getAddress().getPort();
    }

    public void Stop()
    {
        m_server.stop(0);
    }
}
