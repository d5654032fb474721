/* Helpers of the app's local pages. The app's web screen exposes JSListener (RetrieveData, ShowToast)
   and fills each page's onload code with $('.<class>').show(); / .hide(); calls. */
function $(selector) {
	var list = document.querySelectorAll(selector);
	function set(display) {
		for (var i = 0; i < list.length; i++) {
			list[i].style.display = display;
		}
	}
	return {
		show: function () { set('block'); },
		hide: function () { set('none'); }
	};
}

/* Sends the action urn with the values of the named fields to the app. */
function Submit(urn, fields) {
	var data = { urn: urn };
	for (var i = 0; i < fields.length; i++) {
		data[fields[i]] = document.getElementById(fields[i]).value;
	}
	JSListener.RetrieveData(JSON.stringify(data));
	return false;
}

function SendResetEmail() {
	JSListener.ShowToast('Please ask the registration desk to reset your password.');
	return false;
}
