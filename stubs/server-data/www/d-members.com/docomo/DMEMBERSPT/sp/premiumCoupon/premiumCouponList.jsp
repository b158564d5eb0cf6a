<!-- Stand-in data (test side): the coupon list (Constants.COUPON_LIST_URL), served as a file. -->
<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>Coupons</title></head>
<body><h1>Coupons</h1><p>Coupons for visitors.</p></body></html>
