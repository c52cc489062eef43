<%@ page contentType="text/html;charset=UTF-8" %><%@ include file="common.jspf" %>
<%
	String volume = request.getAttribute("target") == null ? "" : (String) request.getAttribute("target");
	String rows = request.getAttribute("trusteeFiles") == null ? "{}" : (String) request.getAttribute("trusteeFiles");
	String earlier = "true".equals(request.getAttribute("isNewFileList")) && request.getParameter("allTrusteeDataJson") != null
			? request.getParameter("allTrusteeDataJson") : "{}";
	String hidden = "<input type=\"hidden\" name=\"taskId\" value=\"fileman.UserTrusteeInfoBook\"><input type=\"hidden\" name=\"eDir$target\" value=\""
			+ Encode.forHtmlAttribute(chosen) + "\">";
%>
<h3>Trustee assignments of <%= Encode.forHtml(chosen) %></h3>
<form method="get" action="<%= request.getContextPath() %>/"><%= hidden %>
<p>Volume (its target string): <input name="volName" size="60" value="<%= Encode.forHtmlAttribute(volume) %>"> <button type="submit">Show</button></p>
</form>
<% if (volume.length() > 0) { %>
<table border="1" id="rows"><tr><th>Path</th><th>Trustee</th><th>Type</th><% for (String right : RIGHT_NAMES) { %><th><%= right.charAt(0) %></th><% } %><th>Remove</th></tr></table>
<form method="get" action="<%= request.getContextPath() %>/" onsubmit="return keep(this);"><%= hidden %>
<input type="hidden" name="volName" value="<%= Encode.forHtmlAttribute(volume) %>">
<input type="hidden" name="hasNewFiles" value="true">
<p>Add files (paths such as DATA:docs\a.txt, comma separated): <input name="newFiles" size="60">
<input type="hidden" name="trustees" value="<%= Encode.forHtmlAttribute(volume) %>">
<input type="hidden" name="allTrusteeDataJson"> <button type="submit">Add</button></p>
</form>
<form method="post" action="<%= request.getContextPath() %>/" onsubmit="return keep(this);"><%= hidden %>
<input type="hidden" name="volName" value="<%= Encode.forHtmlAttribute(volume) %>">
<input type="hidden" name="apply" value="true">
<input type="hidden" name="trusteePage" value="true">
<input type="hidden" name="trustees" value="<%= Encode.forHtmlAttribute(volume) %>">
<input type="hidden" name="trusteeFilesJson">
<input type="hidden" name="hasRemoveTrustee" value="false">
<input type="hidden" name="allTrusteeDataJson">
<button type="submit">Apply</button>
</form>
<script>
var KEY = "com_novell_plugins_TrusteeInfoBean";
var rows = (JSON.parse("<%= Encode.forJavaScript(earlier) %>")[KEY] || []).concat(JSON.parse("<%= Encode.forJavaScript(rows) %>")[KEY] || []);
var table = document.getElementById("rows");
rows.forEach(function (row) {
	var tr = table.insertRow(-1);
	[row.FileName, row.TrusteeName, row.FileType].forEach(function (text) { tr.insertCell(-1).textContent = text; });
	["S", "R", "W", "C", "E", "M", "F", "A", "DeletedEntry"].forEach(function (flag) {
		var box = document.createElement("input");
		box.type = "checkbox";
		box.checked = row[flag];
		box.disabled = !row.Editable;
		box.onchange = function () { row[flag] = box.checked; if (flag != "DeletedEntry") row.ModifiedEntry = true; };
		tr.insertCell(-1).appendChild(box);
	});
});
function keep(form) {
	var json = {};
	json[KEY] = rows;
	form.allTrusteeDataJson.value = JSON.stringify(json);
	if (form.trusteeFilesJson) {
		form.trusteeFilesJson.value = form.allTrusteeDataJson.value;
		form.hasRemoveTrustee.value = rows.some(function (row) { return row.DeletedEntry; }) ? "true" : "false";
	}
	return true;
}
</script>
<% } %>
