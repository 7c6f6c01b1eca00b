// Page script of the settings screen.

// Switches a password input between hidden and shown text, and its eye icon with it.
function toggleShowHideIcon(iconId, inputId) {
	var input = document.getElementById(inputId);
	input.type = input.type === "password" ? "text" : "password";
	document.getElementById(iconId).classList.toggle("cg-show-icon");
}
