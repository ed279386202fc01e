package org.pridefen.red;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import tdsstub.TdsServer;

/** The office's servers, on 127.0.0.1 in this JVM, once: the SQL Server stand-in (stubs/server) on the port of
 *  ClsDeclaration's first server (1433 unless it says host:port), FTP on 21 and SFTP on 2223 for the users of the
 *  office's DBSetting row, SMTPS on ClsDeclaration.portNo, and an HTTP server on a free port for the tests' APIs. */
final class LocalServers {
	/** FTP and SFTP root: what the app uploaded. */
	static File ftpRoot;
	static GreenMail mail;
	static HttpServer http;

	static synchronized void start() throws Exception {
		// http is assigned last, so a non-null value means every server started. A start that
		// fails part-way leaves ports bound.
		if (http != null)
			return;
		ClsDeclaration d = new ClsDeclaration();
		String s = d.serverName[0];
		// The port follows the colon when the first server name has one, for example "host:1444"
		// gives 1444.
		new TdsServer(s.contains(":") ? Integer.parseInt(s.substring(s.indexOf(':') + 1)) : 1433, d.userName, d.password,
				new File("stubs/server/seed.sql"));

		String[] users = new String[4];
		try (Connection c = TdsServer.h2(d.databaseName, "", d.userName, d.password)) {
			// Column order gives users[0..1] = VO login and users[2..3] = recordings login.
			ResultSet rs = c.createStatement().executeQuery("select FTPVOUName, FTPVOPwd, FTPRecUName, FTPRecPWd from DBSetting where PName='" + ClsDeclaration.projectName + "'");
			// Assumes the seed has a DBSetting row for the project; without one, getString throws.
			rs.next();
			for (int i = 0; i < 4; i++)
				users[i] = rs.getString(i + 1);
		}
		ftpRoot = Files.createTempDirectory("office-ftp").toFile();
		new File(ftpRoot, "MediaFiles").mkdirs();
		new File(ftpRoot, "vksdata/MediaFiles").mkdirs();

		FtpServerFactory ftp = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(21);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		// Passive data connections are offered on the loopback address the app connects to.
		data.setPassiveAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		ftp.addListener("default", listener.createListener());
		// i = 0 and i = 2 add the two logins, both rooted at ftpRoot with write access.
		for (int i = 0; i < 4; i += 2) {
			BaseUser u = new BaseUser();
			u.setName(users[i]);
			u.setPassword(users[i + 1]);
			u.setHomeDirectory(ftpRoot.getPath());
			u.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
			ftp.getUserManager().save(u);
		}
		ftp.createServer().start();

		SshServer sftp = SshServer.setUpDefaultServer();
		sftp.setHost("127.0.0.1");
		sftp.setPort(2223);
		// one host key for every run on this machine, kept beside the temporary files
		SimpleGeneratorHostKeyProvider key = new SimpleGeneratorHostKeyProvider(Paths.get(System.getProperty("java.io.tmpdir"), "office-sftp-hostkey"));
		sftp.setKeyPairProvider(key);
		// SFTP accepts only the first login pair.
		sftp.setPasswordAuthenticator((user, password, session) -> user.equals(users[0]) && password.equals(users[1]));
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(ftpRoot.toPath()));
		sftp.start();
		// ClsFunction.clickOnUpload_SFTP checks the host against the known hosts in /vksdata
		Files.write(Paths.get("/vksdata"), List.of("[127.0.0.1]:2223 " + PublicKeyEntry.toString(key.loadKeys(null).iterator().next().getPublic())));

		ServerSetup smtps = new ServerSetup(Integer.parseInt(ClsDeclaration.portNo), "127.0.0.1", ServerSetup.PROTOCOL_SMTPS);
		smtps.setServerStartupTimeout(20000);	// its TLS set-up can take more than the default 2 s on a busy machine
		mail = new GreenMail(smtps)
				.withConfiguration(GreenMailConfiguration.aConfig().withUser(ClsDeclaration.emailFromId, ClsDeclaration.emailFromPwd)
						// the reports account OfflineRespDtlsActivity mails the upload status from
						.withUser("reports@mail.example", "YOUR_EMAIL_PASSWORD"));
		mail.start();
		// ClsMail opens its SSL socket with the JVM's default factory: let that trust GreenMail's certificate
		KeyStore certs = KeyStore.getInstance("PKCS12");
		// The keystore is the test certificate bundled in GreenMail's jar.
		certs.load(GreenMail.class.getResourceAsStream("/greenmail.p12"), "changeit".toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(certs);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		// This replaces the default TLS context for every later connection in this JVM.
		SSLContext.setDefault(tls);

		// Port 0 takes a free port; tests read it back from http.getAddress().
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.start();
	}
}
