<!-- Stand-in data (test side): the page about the Wi-Fi service, served as a file. -->
<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>About the Wi-Fi service</title></head>
<body><h1>About the Wi-Fi service</h1><p>Free Wi-Fi for members across Japan.</p></body></html>
