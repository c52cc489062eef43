package com.novell.plugins;

import com.novell.emframe.dev.HostServlet;
import com.novell.emframe.dev.eMFrameUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import novell.jclient.JCContext;
import novell.jclient.NWFile;
import novell.jclient.NWFileDirectoryEntryInfo;
import novell.jclient.NWFileTrustee;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * Runs the plug-in as the host does: each request goes through the host stand-in's servlet, with one
 * session, on the file server stand-in over a temporary root folder.
 */
public abstract class HostTest
{
	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	protected MockServletContext servletContext;
	protected HostServlet servlet;
	protected MockHttpSession session;
	protected MockHttpServletRequest request;
	protected MockHttpServletResponse response;

	@Before
	public void startHost() throws Exception
	{
		System.setProperty("fileserver.root", root.getRoot().getPath());
		System.clearProperty("fileserver.ncpVersion");
		servletContext = new MockServletContext("file:src/main/webapp");
		servlet = new HostServlet();
		servlet.init(new MockServletConfig(servletContext));
		session = new MockHttpSession(servletContext);
	}

	/** Sends a request with the parameters given as name, value pairs. */
	protected MockHttpServletRequest run(String taskId, String... parameters) throws Exception
	{
		return run(new MockHttpServletRequest(servletContext, "POST", "/"), taskId, parameters);
	}

	protected MockHttpServletRequest run(MockHttpServletRequest newRequest, String taskId, String... parameters) throws Exception
	{
		request = newRequest;
		request.setSession(session);
		request.addParameter("taskId", taskId);
		for (int i = 0; i < parameters.length; i += 2)
			request.addParameter(parameters[i], parameters[i + 1]);
		response = new MockHttpServletResponse();
		servlet.service(request, response);
		return request;
	}

	/** The target string of a path such as DATA:docs\a.txt. */
	protected static String target(String path)
	{
		return "<fs>\\\\FS1\\" + path + "</fs>.FS1_" + path.substring(0, path.indexOf(':')) + ".example";
	}

	/** A file on the server's disk, such as DATA/docs/a.txt. */
	protected File disk(String path)
	{
		return new File(root.getRoot(), path);
	}

	protected File write(String path, String contents) throws Exception
	{
		File file = disk(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Gives a trustee rights on an entry of the stand-in server. */
	protected static void grant(String path, String trustee, int rights) throws Exception
	{
		NWFile.addTrustees(new JCContext(), path, (short) 0, new NWFileTrustee[] { new NWFileTrustee(trustee, (short) rights) });
	}

	/** Sets an entry's attributes word on the stand-in server. */
	protected static void setAttributes(String path, int attributes) throws Exception
	{
		NWFileDirectoryEntryInfo info = new NWFileDirectoryEntryInfo();
		info.changeBits = 2;
		info.attributes = attributes;
		NWFile.setDirectoryEntry(new JCContext(), path, info);
	}

	/** The messages of the last request, each "type: header: body". */
	protected String messages()
	{
		StringBuilder text = new StringBuilder();
		for (String[] message : eMFrameUtils.getMessages(request))
			text.append(message[0]).append(": ").append(message[1]).append(": ").append(message[2]).append('\n');
		return text.toString();
	}
}
