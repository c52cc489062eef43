<%@ page contentType="text/html;charset=UTF-8" import="java.util.List,novell.jclient.NWFileEntryInfo,novell.jclient.NWFileTrustee" %><%@ include file="common.jspf" %>
<%
	List<?> trustees = (List<?>) request.getAttribute("trustees");
	NWFileEntryInfo info = (NWFileEntryInfo) request.getAttribute("FileEntryInfo");
	boolean supervisor = Boolean.TRUE.equals(request.getAttribute("isSupervisor"));
	String[] filters = { "filterSupervisor", "filterRead", "filterWrite", "filterCreate", "filterErase", "filterModify", "filterFileScan", "filterAccessControl" };
%>
<h3>Trustees of <code><%= Encode.forHtml(String.valueOf(request.getAttribute("Filename"))) %></code></h3>
<% if (trustees != null && info != null) { %>
<form method="post" action="<%= request.getContextPath() %>/" onsubmit="if (!this.newTrustee.value) this.newTrustee.disabled = true;">
<input type="hidden" name="taskId" value="fileman.PropertyBook">
<input type="hidden" name="eDir$target" value="<%= Encode.forHtmlAttribute(chosen) %>">
<input type="hidden" name="page" value="<%= request.getAttribute("eMFrame.page") %>">
<input type="hidden" name="apply" value="true">
<input type="hidden" name="trusteePage" value="1">
<table border="1"><tr><th>Keep</th><th>Trustee</th><% for (String right : RIGHT_NAMES) { %><th><%= right %></th><% } %></tr>
<% for (Object item : trustees) { NWFileTrustee trustee = (NWFileTrustee) item; String dn = Encode.forHtmlAttribute(trustee.DN); %>
<tr><td><input type="checkbox" name="trustees" value="<%= dn %>" checked></td><td><%= Encode.forHtml(trustee.DN) %></td>
<% for (int i = 0; i < RIGHT_BITS.length; i++) { boolean has = (trustee.rights & RIGHT_BITS[i]) != 0; boolean locked = i == 0 && !supervisor; %>
<td><input type="checkbox" name="<%= RIGHT_NAMES[i] %>" value="<%= dn %>"<%= has ? " checked" : "" %><%= locked ? " disabled" : "" %>><%= locked && has ? "<input type=\"hidden\" name=\"Supervisor\" value=\"" + dn + "\">" : "" %></td>
<% } %></tr>
<% } %>
</table>
<p>Add a trustee (its name): <input name="trustees" id="newTrustee"></p>
<input type="hidden" name="setInheritBit" value="1">
<p>Inherited rights filter:
<% for (int i = 0; i < RIGHT_BITS.length; i++) { %><label><input type="checkbox" name="<%= filters[i] %>"<%= (info.inheritedRightsMask & RIGHT_BITS[i]) != 0 ? " checked" : "" %>> <%= RIGHT_NAMES[i] %></label> <% } %></p>
<button type="submit">Apply</button>
</form>
<% } %>
