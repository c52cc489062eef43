<%@ page contentType="text/html;charset=UTF-8" import="org.w3c.dom.Document,org.w3c.dom.Element,org.w3c.dom.Node" %><%@ include file="common.jspf" %>
<%
	Document doc = (Document) request.getAttribute("inheritDoc");
	Integer rightsInt = (Integer) request.getAttribute("inheritRightsInt");
	int rights = rightsInt == null ? 0 : rightsInt;
	String[] flags = { "supervisor", "read", "write", "create", "erase", "modify", "fileScan", "accessControl" };
	if (doc != null)
		for (Node node = doc.getElementsByTagName("effectiveRights").item(0).getFirstChild(); node != null; node = node.getNextSibling())
			for (int i = 0; i < flags.length; i++)
				if (flags[i].equals(node.getNodeName()))
					rights |= RIGHT_BITS[i];
%>
<h3>Inherited rights</h3>
<% if (doc != null || rightsInt != null) { %>
<p><%= Encode.forHtml(String.valueOf(request.getAttribute("trusteeDN"))) %>: <code><%= rights(rights) %></code> (SRWCEMFA)</p>
<% } %>
<form method="get" action="<%= request.getContextPath() %>/">
<input type="hidden" name="taskId" value="fileman.PropertyBook">
<input type="hidden" name="eDir$target" value="<%= Encode.forHtmlAttribute(chosen) %>">
<input type="hidden" name="page" value="<%= request.getAttribute("eMFrame.page") %>">
<p>Rights of (a user's name): <input name="trusteeDN" value="<%= Encode.forHtmlAttribute(String.valueOf(request.getAttribute("trusteeDN"))) %>"> <button type="submit">Show</button></p>
</form>
