/*
 * Copies the project's FTP settings from the bootstrap DBSetting row into ClsDeclaration statics,
 * writes one data file and lists it in mSynchFileDetails. It then uploads that file by FTP and
 * then by SFTP. Each copy under the local server's root must match the file byte for byte. A
 * second file whose target path is already taken by a folder on the host must make both calls
 * return false. The SFTP assertion relies on running after the FTP one, because both calls rewrite
 * the same entry's FTPFilePath.
 */
package org.pridefen.red;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;

/** J18: ClsFunction.clickOnUpload (FTP) and clickOnUpload_SFTP put the centre's data files on the office's media host,
 *  and report a file the host refuses. */
@RunWith(RobolectricTestRunner.class)
public class ClsFunctionUploadTest {

	@Test
	public void uploadsDataFilesByFtpAndSftp() throws Exception {
		LocalServers.start();
		ClsDeclaration d = new ClsDeclaration();
		ClsSQLConnection sql = new ClsSQLConnection();
		// Connects with ClsDeclaration's own bootstrap server, database and login, where the
		// DBSetting row for the project is kept.
		sql.connection(d.serverName[0], d.databaseName, d.userName, d.password);
		ResultSet rs = sql.executeQuery("select * from [DBSetting] where PName='" + ClsDeclaration.projectName + "'");
		rs.next();
		ClsDeclaration.FTPVOPath = rs.getString("FTPVOPath");
		ClsDeclaration.FTPVOUName = rs.getString("FTPVOUName");
		ClsDeclaration.FTPVOPwd = rs.getString("FTPVOPwd");
		// The centre name and device id set here make up the remote folder, giving
		// "DataFiles/101/Hyderabad" in the expected path.
		ClsDeclaration.gcentreName = "Hyderabad";
		ClsDeclaration.gdeviceId = "101";
		File data = new File(TestProject.reset() + "/Data/Hyderabad/RED_20260101_101_Hyderabad.xml");
		data.getParentFile().mkdirs();
		Files.write(data.toPath(), "<NewDataSet/>".getBytes());
		ClsDeclaration.mSynchFileDetails = new ArrayList<>();
		// The upload calls take their files from this static list, which holds only this one file
		// until the refused file is added.
		ClsDeclaration.mSynchFileDetails.add(new SynchFileDetails(data.getName(), data.getPath(), data.length(), "", true));

		String to = "MediaFiles/RED/DataFiles/101/Hyderabad/" + data.getName();
		assertTrue(new ClsFunction().clickOnUpload());
		// After the FTP upload the entry records the remote path relative to the server root; the
		// SFTP call then overwrites it with the same path under "vksdata/".
		assertEquals(to, ClsDeclaration.mSynchFileDetails.get(0).FTPFilePath);
		assertTrue(new ClsFunction().clickOnUpload_SFTP());
		assertEquals("vksdata/" + to, ClsDeclaration.mSynchFileDetails.get(0).FTPFilePath);
		// Root "" checks the FTP copy and "vksdata/" the SFTP copy, both under
		// LocalServers.ftpRoot; the root also serves as the assertion message.
		for (String root : new String[] {"", "vksdata/"})
			assertArrayEquals(root, Files.readAllBytes(data.toPath()),
					Files.readAllBytes(new File(LocalServers.ftpRoot, root + to).toPath()));

		// a second file the host refuses (a folder holds its place there): the upload is reported failed
		File refused = new File(data.getParentFile(), "RED_20260102_101_Hyderabad.xml");
		Files.write(refused.toPath(), "<NewDataSet/>".getBytes());
		ClsDeclaration.mSynchFileDetails.add(new SynchFileDetails(refused.getName(), refused.getPath(), refused.length(), "", true));
		for (String root : new String[] {"", "vksdata/"})
			new File(LocalServers.ftpRoot, root + "MediaFiles/RED/DataFiles/101/Hyderabad/" + refused.getName() + "/" + refused.getName()).mkdirs();
		// The list now holds both files; the call reports false even though the first file can
		// still be uploaded.
		assertFalse(new ClsFunction().clickOnUpload());
		assertFalse(new ClsFunction().clickOnUpload_SFTP());
	}
}
