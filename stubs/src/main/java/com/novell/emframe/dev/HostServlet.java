/* Stand-in for the web management framework that hosts the plug-in (com.novell.emframe.dev): its servlet.
 * It reads the plug-in's descriptor (WEB-INF/fileman-tasks.txt), shows the object view (the volumes with
 * their folders and files, the users and groups, with links to the tasks for each kind of object), picks the
 * task by the request's taskId, keeps one instance per session and task id (init when created, release when
 * the session turns to another task id), runs it and writes its frame: the messages, the book's tabs or the
 * target chooser, then the task's UI page. A multipart post's file fields are saved to temp files. */
package com.novell.emframe.dev;

import com.novell.admin.ns.nds.Tree;
import com.novell.admin.ns.nds.jclient.NDSNamespaceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.NWFile;

import org.owasp.encoder.Encode;

public class HostServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final String[][] CHOOSER_KINDS = { { "Directory", "folder" }, { "File", "file" },
			{ "Netware Volume", "volume" }, { "User", "user" }, { "Group", "group" } };

	/** A task of the descriptor: id, class, the kinds of object it acts on, label, and a book's pages. */
	static final class TaskEntry
	{
		String id;
		String className;
		List<String> kinds;
		String label;
		final List<String[]> pages = new ArrayList<String[]>();
	}

	private final Map<String, TaskEntry> tasks = new LinkedHashMap<String, TaskEntry>();

	public void init() throws ServletException
	{
		try (InputStream in = getServletContext().getResourceAsStream("/WEB-INF/fileman-tasks.txt"))
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			TaskEntry last = null;
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] words = line.trim().split("\\s+", 5);
				if (words[0].equals("task"))
				{
					last = new TaskEntry();
					last.id = words[1];
					last.className = words[2];
					last.kinds = Arrays.asList(words[3].split(","));
					last.label = words[4];
					tasks.put(last.id, last);
				}
				else if (words[0].equals("page"))
					last.pages.add(new String[] { words[1], words[2], line.trim().split("\\s+", 4)[3] });
			}
		}
		catch (IOException | NullPointerException e)
		{
			throw new ServletException("cannot read the descriptor WEB-INF/fileman-tasks.txt", e);
		}
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		request.setCharacterEncoding("UTF-8");
		request = multipart(request);
		String taskId = request.getParameter("taskId");
		if (taskId == null)
		{
			objectView(request, response);
			return;
		}
		TaskEntry entry = tasks.get(taskId);
		if (entry == null)
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "no task " + taskId);
			return;
		}
		TaskContext context = new TaskContext(request);
		HttpSession session = request.getSession();
		Task task = (Task) session.getAttribute("eMFrame.task");
		if (task != null && !taskId.equals(session.getAttribute("eMFrame.taskId")))
		{
			task.release();
			task = null;
		}
		if (task == null)
		{
			try
			{
				task = (Task) Class.forName(entry.className).getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new ServletException(e);
			}
			if (task instanceof PropertyBook)
				((PropertyBook) task).pageDescriptors = entry.pages;
			task.init(context, null);
			session.setAttribute("eMFrame.task", task);
			session.setAttribute("eMFrame.taskId", taskId);
		}
		task.uiPageSet = false;
		if (task instanceof MTask)
		{
			((MTask) task).execute(context);
			((MTask) task).render(context, response);
			return;
		}
		boolean result = task.execute(context, new Properties());
		writeFrame(context, response, result && !task.uiPageSet ? null : task.getUIPage());
	}

	static String link(HttpServletRequest request, String taskId, String target)
	{
		try
		{
			return request.getContextPath() + "/?taskId=" + URLEncoder.encode(taskId, "UTF-8") + "&nextState=show"
					+ (target == null ? "" : "&eDir$target=" + URLEncoder.encode(target, "UTF-8"));
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The frame around a task's page: messages, then the book's tabs or the chooser, then the UI page. */
	static void writeFrame(MContext context, HttpServletResponse response, String uiPage)
			throws IOException, ServletException
	{
		HttpServletRequest request = context.getRequest();
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		String taskId = (String) request.getSession().getAttribute("eMFrame.taskId");
		out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + Encode.forHtml(taskId)
				+ "</title></head><body><p><a href=\"" + request.getContextPath() + "/\">Object view</a></p>");
		for (String[] message : eMFrameUtils.getMessages(request))
			out.println("<div class=\"" + Encode.forHtmlAttribute(message[0]) + "\"><b>" + Encode.forHtml(message[1])
					+ "</b> " + Encode.forHtml(message[2]) + (message[3] == null ? "" : "<pre>" + Encode.forHtml(message[3]) + "</pre>")
					+ "</div>");
		if (request.getAttribute("eMFrame.refreshOV") != null)
			out.println("<p>The object view has changed.</p>");
		List<?> pages = (List<?>) request.getAttribute("eMFrame.pages");
		for (int i = 0; pages != null && i < pages.size(); i++)
		{
			String label = Encode.forHtml(((PropertyBookPage) pages.get(i)).getLabel());
			out.print(i == (Integer) request.getAttribute("eMFrame.page") ? " [<b>" + label + "</b>]" : " [<a href=\"" + Encode.forHtmlAttribute(
					link(request, taskId, eMFrameUtils.getSingleTarget(request)) + "&page=" + i) + "\">" + label + "</a>]");
		}
		if (request.getAttribute("TC.types") != null)
			chooser(request, out, taskId);
		if (uiPage != null)
		{
			out.flush();
			request.getRequestDispatcher("/" + uiPage).include(request, response);
		}
		else if (request.getAttribute("TC.types") == null)
			out.println("<p><a href=\"" + request.getContextPath() + "/\">Back to the object view</a></p>");
		out.println("</body></html>");
	}

	private static void chooser(HttpServletRequest request, PrintWriter out, String taskId)
	{
		List<String> kinds = new ArrayList<String>();
		for (String[] kind : CHOOSER_KINDS)
			if (Arrays.asList((String[]) request.getAttribute("TC.types")).contains(kind[0]))
				kinds.add(kind[1]);
		String input = "false".equals(request.getAttribute("TC.multipleObjectEnabled")) ? "radio" : "checkbox";
		out.println("<form method=\"post\" action=\"" + request.getContextPath() + "/\"><p>"
				+ Encode.forHtml(String.valueOf(request.getAttribute("TC.instructions"))) + "</p>"
				+ "<input type=\"hidden\" name=\"taskId\" value=\"" + Encode.forHtmlAttribute(taskId) + "\">"
				+ "<input type=\"hidden\" name=\"nextState\" value=\"" + Encode.forHtmlAttribute(String.valueOf(request.getAttribute("Task.nextState"))) + "\">");
		for (String[] object : objects())
			if (kinds.contains(object[0]))
				out.println("<div><label><input type=\"" + input + "\" name=\"targetNames\" value=\"" + Encode.forHtmlAttribute(object[1])
						+ "\"> " + Encode.forHtml(object[1]) + "</label></div>");
		out.println("<button type=\"submit\">OK</button></form>");
	}

	/** Every object the view shows: {kind, target string or name, shown name, depth}. */
	static List<String[]> objects()
	{
		List<String[]> objects = new ArrayList<String[]>();
		Tree tree = Tree.get();
		try
		{
			JCContext context = new NDSNamespaceImpl().getContext(NDSNamespaceImpl.getTreeRoot(), 0);
			for (String volume : tree.objects("Volume"))
			{
				String prefix = "<fs>\\\\" + tree.hostServer(volume).split("\\.")[0] + "\\" + tree.volumeName(volume) + ":";
				objects.add(new String[] { "volume", prefix + "</fs>." + volume, tree.volumeName(volume) + ":", "0" });
				listFolder(context, prefix, "." + volume, "", objects);
			}
		}
		catch (Exception e)
		{
			D.log(e);
		}
		for (String type : new String[] { "User", "Group" })
			for (String object : tree.objects(type))
				objects.add(new String[] { type.toLowerCase(), object, object, "0" });
		return objects;
	}

	private static void listFolder(JCContext context, String prefix, String volumeDN, String dir, List<String[]> objects)
			throws JCException
	{
		List<String[]> found = new ArrayList<String[]>();
		NWFile.searchToCB(context, prefix.substring(prefix.lastIndexOf('\\') + 1) + dir + "\\*", (short) -32768, (jcc, info) -> {
			found.add(new String[] { info.name, (info.attributes & 0x10) != 0 ? "folder" : "file" });
			return 0;
		});
		for (String[] entry : found)
		{
			String path = dir.isEmpty() ? entry[0] : dir + "\\" + entry[0];
			objects.add(new String[] { entry[1], prefix + path + "</fs>" + volumeDN, entry[0],
					String.valueOf(path.split("\\\\").length) });
			if (entry[1].equals("folder"))
				listFolder(context, prefix, volumeDN, path, objects);
		}
	}

	private void objectView(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter out = response.getWriter();
		out.println("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Object view</title></head><body>"
				+ "<h1>Object view</h1><h2>Tasks</h2><ul>");
		for (TaskEntry entry : tasks.values())
			out.println("<li><a href=\"" + Encode.forHtmlAttribute(link(request, entry.id, null)) + "\">" + Encode.forHtml(entry.label) + "</a></li>");
		out.println("</ul><h2>Objects</h2><form method=\"post\" action=\"" + request.getContextPath() + "/\">"
				+ "<input type=\"hidden\" name=\"taskId\" value=\"fileman.Delete\"><input type=\"hidden\" name=\"nextState\" value=\"show\">"
				+ "<table border=\"1\"><tr><th></th><th>Name</th><th>Target</th><th>Tasks</th></tr>");
		for (String[] object : objects())
		{
			out.print("<tr><td>" + (object[0].equals("file") || object[0].equals("folder") ? "<input type=\"checkbox\" name=\"eDir$target\" value=\""
					+ Encode.forHtmlAttribute(object[1]) + "\">" : "") + "</td><td>" + String.join("", Collections.nCopies(Integer.parseInt(object[3]), "&nbsp;&nbsp;"))
					+ Encode.forHtml(object[2]) + " (" + object[0] + ")</td><td><code>" + Encode.forHtml(object[1]) + "</code></td><td>");
			for (TaskEntry entry : tasks.values())
				if (entry.kinds.contains(object[0]))
					out.print(" <a href=\"" + Encode.forHtmlAttribute(link(request, entry.id, object[1])) + "\">" + Encode.forHtml(entry.label) + "</a>");
			out.println("</td></tr>");
		}
		out.println("</table><button type=\"submit\">Delete selected</button></form></body></html>");
	}

	/** A multipart post's file fields saved to temp files: field gives the file's name, field.tempFile its path. */
	private static HttpServletRequest multipart(HttpServletRequest request) throws IOException, ServletException
	{
		if (request.getContentType() == null || !request.getContentType().startsWith("multipart/form-data"))
			return request;
		Map<String, String[]> parameters = new LinkedHashMap<String, String[]>(request.getParameterMap());
		for (Part part : request.getParts())
		{
			if (part.getSubmittedFileName() == null)
			{
				parameters.putIfAbsent(part.getName(), new String[] { new String(part.getInputStream().readAllBytes(), StandardCharsets.UTF_8) });
				continue;
			}
			File temp = File.createTempFile("upload", ".tmp");
			temp.deleteOnExit();
			try (InputStream in = part.getInputStream())
			{
				Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			String name = part.getSubmittedFileName();
			parameters.put(part.getName(), new String[] { name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1) });
			parameters.put(part.getName() + ".tempFile", new String[] { temp.getPath() });
		}
		return new HttpServletRequestWrapper(request)
		{
			public String getParameter(String name)
			{
				String[] values = parameters.get(name);
				return values == null ? null : values[0];
			}

			public String[] getParameterValues(String name)
			{
				return parameters.get(name);
			}

			public Map<String, String[]> getParameterMap()
			{
				return parameters;
			}

			public java.util.Enumeration<String> getParameterNames()
			{
				return Collections.enumeration(parameters.keySet());
			}
		};
	}
}
