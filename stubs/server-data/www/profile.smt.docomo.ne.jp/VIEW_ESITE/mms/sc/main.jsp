<!-- Stand-in data (test side): the support page opened in the browser, served as a file. -->
<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Support</title></head>
<body><h1>Support</h1><p>Customer support.</p></body></html>
