#!/usr/bin/env python3
# Stand-in for the app's backend (the server that the string resource base_url names).
# Python 3 standard library only. Every answer is computed from the request, from data.json
# beside this file and from the in-memory state below; nothing is canned.
#
# Start from the repo root:  python3 stubs/server.py [--port 8765] [--verbose]
#
# Extending: add a function below the others and register it with the decorator
#
#     @route('course/view')              # endpoint as the app sends it (no leading slash)
#     def course_view(req):
#         course = find(DATA['course_details'], 'course_id', req.params.get('course_id'))
#         if course is None:
#             return fail('课程不存在')
#         return ok(**course_fields(course, req.user))
#
#     @route('user/checkinInfo', login=True)   # no valid token -> state 2, req.user is set
#
# Answers are JSON objects; `state` 0, `msg` "" and `cache_sec` 0 are added when absent.
# @raw('prefix/', prefix=True) registers a handler whose return value is sent as JSON as it is
# (or, as a tuple (http_status, content_type, body_bytes), sent verbatim), for non-API paths.

import argparse
import datetime
import hashlib
import json
import os
import random
import re
import secrets
import struct
import sys
import threading
import time
import traceback
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_PATH = os.path.join(HERE, 'data.json')

with open(DATA_PATH, encoding='utf-8') as _f:
    DATA = json.load(_f)

# Guards every change to DATA and to the state below (requests run on several threads).
LOCK = threading.RLock()

TOKENS = {}        # token -> uid
PHONE_CODES = {}   # phone -> last issued code, consumed by user/quickLogin and user/resetPwd
REPORTS = []       # system/report entries, for GET /debug/reports

ROUTES = {}        # endpoint -> (function, login)
RAW_ROUTES = []    # (path, prefix, function)
VERBOSE = False


# ---------------------------------------------------------------- framework

def route(endpoint, login=False):
    """Registers an API endpoint. login=True answers state 2 unless the token is valid."""
    def deco(fn):
        ROUTES[endpoint.strip('/')] = (fn, login)
        return fn
    return deco


def raw(path, prefix=False):
    """Registers a non-API path (any method); the return value is sent without defaults."""
    def deco(fn):
        RAW_ROUTES.append((path.strip('/'), prefix, fn))
        return fn
    return deco


def ok(**fields):
    fields.setdefault('state', 0)
    return fields


def fail(msg, state=1, **fields):
    fields['state'] = state
    fields['msg'] = msg
    return fields


class Request(object):
    """method, path (no leading slash), endpoint (same), params {str: str} merged from query
    and form (form wins), files {name: (filename, bytes)}, headers, token, user (dict or None)."""

    ok = staticmethod(ok)
    fail = staticmethod(fail)

    def __init__(self, method, path, params, files, headers):
        self.method = method
        self.path = path
        self.endpoint = path
        self.params = params
        self.files = files
        self.headers = headers
        self.token = params.get('token', '')
        self.user = user_for_token(self.token)


def _parse_multipart(ctype, body, params, files):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        return
    delim = b'--' + m.group(1).encode('latin-1')
    for chunk in body.split(delim)[1:]:
        if chunk.startswith(b'--'):
            break
        if chunk.startswith(b'\r\n'):
            chunk = chunk[2:]
        elif chunk.startswith(b'\n'):
            chunk = chunk[1:]
        head, sep, content = chunk.partition(b'\r\n\r\n')
        if not sep:
            head, sep, content = chunk.partition(b'\n\n')
        if content.endswith(b'\r\n'):
            content = content[:-2]
        elif content.endswith(b'\n'):
            content = content[:-1]
        head = head.decode('utf-8', 'replace')
        disp = ''
        for line in head.splitlines():
            if line.lower().startswith('content-disposition:'):
                disp = line.split(':', 1)[1]
        name_match = re.search(r'(?:^|;)\s*name="?([^";]*)"?', disp)
        if not name_match:
            continue
        filename_match = re.search(r'(?:^|;)\s*filename="?([^";]*)"?', disp)
        if filename_match:
            files[name_match.group(1)] = (filename_match.group(1), content)
        else:
            params[name_match.group(1)] = content.decode('utf-8', 'replace')


def _finish(answer):
    out = {'state': 0, 'msg': '', 'cache_sec': 0}
    out.update(answer or {})
    return out


class Handler(BaseHTTPRequestHandler):
    server_version = 'StubServer/1.0'

    def log_message(self, fmt, *args):
        if VERBOSE:
            sys.stderr.write('%s - %s\n' % (self.address_string(), fmt % args))

    def _send(self, status, ctype, body):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def _send_json(self, status, obj):
        body = json.dumps(obj, ensure_ascii=False).encode('utf-8')
        self._send(status, 'application/json; charset=utf-8', body)

    def _handle(self):
        split = urlsplit(self.path)
        path = split.path.strip('/')
        params = dict(parse_qsl(split.query, keep_blank_values=True, encoding='utf-8'))
        files = {}
        length = int(self.headers.get('Content-Length') or 0)
        body = self.rfile.read(length) if length > 0 else b''
        ctype = self.headers.get('Content-Type') or ''
        if 'multipart/form-data' in ctype.lower():
            _parse_multipart(ctype, body, params, files)
        elif body:
            params.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True,
                                    encoding='utf-8'))
        req = Request(self.command, path, params, files, self.headers)
        if VERBOSE:
            sys.stderr.write('  %s params=%s files=%s\n' % (path, params, list(files)))
        try:
            for rpath, prefix, fn in RAW_ROUTES:
                if path == rpath or (prefix and path.startswith(rpath)):
                    result = fn(req)
                    if isinstance(result, tuple):
                        self._send(*result)
                    else:
                        self._send_json(200, result)
                    return
            entry = ROUTES.get(path)
            if entry is None:
                self._send_json(404, _finish(fail('未知接口: ' + path)))
                return
            fn, login = entry
            if login and req.user is None:
                self._send_json(200, _finish(fail('请重新登录', state=2)))
                return
            self._send_json(200, _finish(fn(req)))
        except Exception as e:
            traceback.print_exc()
            self._send_json(500, _finish(fail('服务器错误: %s' % e)))

    do_GET = _handle
    do_POST = _handle
    do_HEAD = _handle


# ---------------------------------------------------------------- helpers for endpoints

def find(items, key, value):
    """The first dict in items whose str(item[key]) equals str(value), or None."""
    if value is None:
        return None
    for item in items:
        if key in item and str(item[key]) == str(value):
            return item
    return None


def user_by_uid(uid):
    return find(DATA['users'], 'uid', uid)


def user_by_phone(phone):
    return find(DATA['users'], 'phone', phone) if phone else None


def user_for_token(token):
    """The user dict that a token was issued to, or None."""
    if not token:
        return None
    with LOCK:
        uid = TOKENS.get(token)
    return user_by_uid(uid) if uid else None


def new_token(user):
    token = secrets.token_hex(16)
    with LOCK:
        TOKENS[token] = user['uid']
    return token


def solid_png(color, w, h):
    """A PNG of one colour (hex RRGGBB), w by h px, as a raw answer."""
    row = b'\x00' + bytes.fromhex(color) * w

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    png = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
           + chunk(b'IDAT', zlib.compress(row * h)) + chunk(b'IEND', b''))
    return 200, 'image/png', png


def html_page(body):
    return 200, 'text/html; charset=utf-8', ('<html><body>%s</body></html>' % body).encode('utf-8')


def login_fields(user):
    """The fields of a successful login answer (a new token each time)."""
    return ok(token=new_token(user), user_id=user['uid'], nickname=user.get('nickname', ''),
              phone=user.get('phone', ''))


# ---------------------------------------------------------------- debug paths (tests)

@raw('debug/reports')
def debug_reports(req):
    with LOCK:
        return list(REPORTS)


@raw('debug/codes')
def debug_codes(req):
    with LOCK:
        return dict(PHONE_CODES)


# ---------------------------------------------------------------- endpoints

@route('config/tabs')
def config_tabs(req):
    tabs = [{'title': t['title'], 'action': t['action'], 'action_url': t['action_url']}
            for t in DATA['tabs'] if req.user is not None or not t.get('login')]
    return ok(list=tabs)


@route('config/config')
def config_config(req):
    return ok(service_phone=DATA['service_phone'])


@route('config/startAds')
def config_start_ads(req):
    """The start screen's ads. Image URLs are absolute, on the host the app asked, because the app
    looks a cached image up under the URL as given."""
    host = 'http://%s/' % req.headers.get('Host')
    return ok(list=[{'image': host + 'start/image?ad_id=' + ad['ad_id'], 'color': '#' + ad['color'],
                     'time_span': ad['time_span'], 'action': ad['action'], 'action_url': ad['action_url']}
                    for ad in DATA['start_ads']])


@raw('start/image')
def start_image(req):
    ad = find(DATA['start_ads'], 'ad_id', req.params.get('ad_id'))
    return solid_png(ad['color'], 320, 480) if ad else (404, 'text/plain', b'not found')


@raw('page/', prefix=True)
def web_page(req):
    """The web pages that the app opens with the web action, from data.json `pages`."""
    body = DATA['pages'].get(req.path[len('page/'):])
    return html_page(body) if body else (404, 'text/plain', b'not found')


@route('system/report')
def system_report(req):
    entry = {'url': req.params.get('url', ''), 'param': req.params.get('param', ''),
             'html': req.params.get('html', '')}
    with LOCK:
        REPORTS.append(entry)
    return ok()


@route('user/phoneCode')
def user_phone_code(req):
    phone = req.params.get('phone', '')
    if not phone:
        return fail('请输入手机号')
    code = '%06d' % random.randint(0, 999999)
    with LOCK:
        PHONE_CODES[phone] = code
    return ok(msg='验证码已发送')


@route('user/login')
def user_login(req):
    user = user_by_phone(req.params.get('phone', ''))
    password = req.params.get('password', '')
    if user is None or not password or user.get('password') != password:
        return fail('手机号或密码错误')
    return login_fields(user)


@route('user/quickLogin')
def user_quick_login(req):
    phone = req.params.get('phone', '')
    code = req.params.get('code', '')
    with LOCK:
        if not phone or not code or PHONE_CODES.get(phone) != code:
            return fail('验证码错误')
        del PHONE_CODES[phone]
        user = user_by_phone(phone)
        if user is None:
            uid = str(max([int(u['uid']) for u in DATA['users']] + [1000]) + 1)
            user = {'uid': uid, 'phone': phone, 'password': '', 'nickname': '用户' + phone[-4:]}
            DATA['users'].append(user)
    return login_fields(user)


@route('user/bindLogin')
def user_bind_login(req):
    open_id = req.params.get('open_id', '')
    union_id = req.params.get('union_id', '')
    user = None
    if open_id:
        user = find(DATA['users'], 'wx_openid', open_id)
    if user is None and union_id:
        user = find(DATA['users'], 'wx_unionid', union_id)
    if user is None:
        return ok(user_id='', open_id=open_id, nickname=req.params.get('nickname', ''),
                  headimgurl=req.params.get('headimgurl', ''))
    return login_fields(user)


@route('user/resetPwd')
def user_reset_pwd(req):
    phone = req.params.get('phone', '')
    code = req.params.get('code', '')
    with LOCK:
        user = user_by_phone(phone)
        if user is None or not code or PHONE_CODES.get(phone) != code:
            return fail('验证码错误')
        del PHONE_CODES[phone]
        user['password'] = req.params.get('password', '')
    return ok(msg='密码已修改')


@route('user/changePwd', login=True)
def user_change_pwd(req):
    with LOCK:
        if req.user.get('password') != req.params.get('old_password', ''):
            return fail('原密码错误')
        req.user['password'] = req.params.get('password', '')
    return ok(msg='密码已修改')


@route('user/accountManager', login=True)
def user_account_manager(req):
    return ok(wx={'status': bool(req.user.get('wx_unionid'))})


@route('user/bindingWx', login=True)
def user_binding_wx(req):
    union_id = req.params.get('union_id', '')
    with LOCK:
        if not union_id:
            return fail('微信授权失败')
        if req.user.get('wx_unionid'):
            return fail('已绑定微信')
        if find(DATA['users'], 'wx_unionid', union_id) is not None:
            return fail('该微信已绑定其他账号')
        req.user['wx_unionid'] = union_id
    return ok(msg='绑定成功')
# ---------------------------------------------------------------- course detail

def _with_yuan_sign(value):
    return '￥%s' % value


def _course_team(team_id):
    return find(DATA['course_teams'], 'team_id', team_id)


def course_fields(course, user):
    """What CourseDetailFragment binds, from a course of data.json; absent data stays absent."""
    out = {'name': course['name'], 'show_price': _with_yuan_sign(course['price']),
           'has_buy': user is not None and user['uid'] in course.get('buyers', [])}
    if 'price_origin' in course:
        out['price_origin'] = _with_yuan_sign(course['price_origin'])
    gbuying = course.get('gbuying', 0)
    out['gbuying'] = gbuying
    out['is_gbuying'] = gbuying == 1
    if gbuying == 1:
        out['sub_price_value'] = _with_yuan_sign(course['gbuying_price'])
        out['sub_price_title'] = '%d人拼团价' % course['gbuying_size']
    for key in ('expire_time', 'notice', 'update', 'qq', 'description', 'coupon'):
        if key in course:
            out[key] = course[key]
    team = _course_team(course.get('team_id'))
    if team is not None:
        out['team_id'] = str(team['team_id'])
        out['team_name'] = team['name']
    out['images'] = [{'image': 'course/image?course_id=%s&index=%d' % (course['course_id'], i),
                      'img_ratio': img['img_ratio'], 'action': img.get('action', ''),
                      'action_url': img.get('action_url', '')}
                     for i, img in enumerate(course.get('images', []))]
    if 'version' in course:
        out['version'] = course['version']
    return out


@route('course/view')
def course_view(req):
    course = find(DATA['course_details'], 'course_id', req.params.get('course_id'))
    if course is None:
        return fail('课程不存在')
    return ok(**course_fields(course, req.user))


@route('course/meal')
def course_meal(req):
    meal = find(DATA['course_meals'], 'meal_id', req.params.get('meal_id'))
    if meal is None:
        return fail('套餐不存在')
    courses = [find(DATA['course_details'], 'course_id', cid) for cid in meal['course_ids']]
    expires = [c['expire_time'] for c in courses if 'expire_time' in c]
    out = ok(name=meal['name'], show_price=_with_yuan_sign(meal['price']), gbuying=0,
             price_origin=_with_yuan_sign(sum(c['price'] for c in courses)),
             contain='共包含%d门课程：%s' % (len(courses), '、'.join(c['name'] for c in courses)),
             description=meal['description'])
    if expires:
        out['expire_time'] = min(expires)
    return out


@raw('course/image')
def course_image(req):
    """A solid PNG in the image's colour, 320 px wide and as high as its img_ratio gives."""
    course = find(DATA['course_details'], 'course_id', req.params.get('course_id'))
    images = course.get('images', []) if course else []
    index = int(req.params.get('index', '0') or 0)
    if index >= len(images):
        return 404, 'text/plain', b'not found'
    img = images[index]
    return solid_png(img['color'], 320, max(1, int(320 / img['img_ratio'])))


@route('team/view')
def team_view(req):
    team = _course_team(req.params.get('team_id'))
    if team is None:
        return fail('团队不存在')
    return ok(name=team['name'], description=team['description'], list=team['teachers'])
# ---------------------------------------------------------------- check-in

def _checkin_days(user):
    """The set of datetime.date the user checked in on (data.json `checkins`, by uid)."""
    with LOCK:
        return set(datetime.date.fromisoformat(d) for d in DATA['checkins'].get(user['uid'], []))


def _running(days, today):
    """Consecutive checked-in days up to today, or up to yesterday while today is open."""
    day = today if today in days else today - datetime.timedelta(days=1)
    count = 0
    while day in days:
        count += 1
        day -= datetime.timedelta(days=1)
    return count


def _total_score(days):
    return len(days) * DATA['checkin_rule']['score']


@route('user/checkinInfo', login=True)
def user_checkin_info(req):
    rule = DATA['checkin_rule']
    today = datetime.date.today()
    try:
        year = int(req.params.get('year') or today.year)
        month = int(req.params.get('month') or today.month)
        datetime.date(year, month, 1)
    except ValueError:
        return fail('日期错误')
    days = _checkin_days(req.user)
    options = []
    y, m = today.year, today.month
    for _ in range(rule['months']):
        options.append({'title': '%d年%d月' % (y, m), 'year': str(y), 'month': str(m)})
        y, m = (y, m - 1) if m > 1 else (y - 1, 12)
    signed_today = today in days
    return ok(present_month=(year, month) == (today.year, today.month),
              data=[str(d.day) for d in sorted(days) if (d.year, d.month) == (year, month)],
              running=_running(days, today),
              activity={'title': '今日已签到' if signed_today else '签到',
                        'action': 'sign_in', 'action_url': 'user/checkin'},
              score={'title': str(_total_score(days)), 'action': 'web', 'action_url': 'checkin/rules'},
              options=options, extend=rule['extend'])


@route('user/checkin', login=True)
def user_checkin(req):
    rule = DATA['checkin_rule']
    today = datetime.date.today()
    with LOCK:
        dates = DATA['checkins'].setdefault(req.user['uid'], [])
        if today.isoformat() in dates:
            return fail('今天已经签到过了')
        dates.append(today.isoformat())
    days = _checkin_days(req.user)
    return ok(score=str(_total_score(days)), money=rule['money'], checkin_score=str(rule['score']),
              running=_running(days, today))


@raw('checkin/rules')
def checkin_rules(req):
    rule = DATA['checkin_rule']
    return html_page('<p>每日签到可得 %d 积分和 %s 元奖励。</p>' % (rule['score'], rule['money']))


# ---------------------------------------------------------------- downloads and the SDK


@raw('download/', prefix=True)
def download_file(req):
    """A file of data.json `downloads`: `size` bytes made from its name (SHA-256 chain), sent
    after `delay_ms`; 404 for a name not listed."""
    name = req.path[len('download/'):]
    entry = find(DATA['downloads'], 'name', name)
    if entry is None:
        return 404, 'text/plain; charset=utf-8', ('没有文件: ' + name).encode('utf-8')
    time.sleep(entry.get('delay_ms', 0) / 1000.0)
    body = bytearray()
    block = name.encode('utf-8')
    while len(body) < entry['size']:
        block = hashlib.sha256(block).digest()
        body += block
    return 200, 'application/octet-stream', bytes(body[:entry['size']])


@route('back/api.php')
def shadow_api(req):
    app_id = req.params.get('app_id', '')
    if not app_id:
        return fail('缺少 app_id')
    app = find(DATA['shadow_apps'], 'app_id', app_id)
    if app is None:
        return fail('应用不存在')
    return ok(**app)


@route('ADMApp')
def shadow_ads(req):
    return ok(list=DATA['shadow_ads'])
# ---------------------------------------------------------------- orders (order page)

ORDERS = []        # orders made through ordersnew/create, for GET /debug/orders
NO_COUPON = {'uid': '0', 'word': '不使用优惠券', 'value': 0}


@raw('debug/orders')
def debug_orders(req):
    with LOCK:
        return list(ORDERS)


def yuan(cents):
    return '%.2f' % (cents / 100.0)


def order_goods(params):
    """The goods that the order params name: course_id before goods_id, as the app reads them."""
    return (find(DATA['order_goods'], 'course_id', params.get('course_id'))
            or find(DATA['order_goods'], 'uid', params.get('goods_id')))


def price_order(user, goods, params, coupon_id):
    """Prices one order. coupon_id None picks the user's best usable coupon. Amounts in cents."""
    num = 1
    if params.get('price_diff') == '1' and params.get('diff_num', '').isdigit():
        num = max(1, int(params['diff_num']))
    amount = goods['price'] * num
    coupons = []
    if user is not None and amount > 0:
        coupons = [c for c in DATA['order_coupons']
                   if c['user_id'] == user['uid'] and c['min_price'] <= amount]
    coupon = NO_COUPON
    if coupon_id is None and coupons:
        coupon = max(coupons, key=lambda c: c['value'])
    elif coupon_id is not None:
        coupon = find(coupons, 'uid', coupon_id) or NO_COUPON
    code = find(DATA['order_codes'], 'code', params.get('code')) if goods.get('use_code') else None
    total = max(0, amount - coupon['value'] - (code['value'] if code else 0))
    return num, amount, coupons, coupon, code, total


def order_info(req, coupon_id=None):
    goods = order_goods(req.params)
    if goods is None:
        return fail('商品不存在')
    num, amount, coupons, coupon, code, total = price_order(req.user, goods, req.params, coupon_id)
    stats = [{'title': '商品金额', 'show_price': '￥' + yuan(amount)}]
    info = ok(uid=goods['uid'], name=goods['name'], image=goods.get('image', ''), price=goods['price'],
              show_price='￥' + yuan(goods['price']), show_price_origin='￥' + yuan(goods['origin_price']),
              total_price=yuan(total), diff_num=str(num), is_remark=goods.get('remark', False),
              message=goods.get('message', ''), order_stats=stats)
    if coupons:
        info['my_coupon'] = {'title': '优惠券', 'list': [NO_COUPON] + coupons, 'selected': coupon}
        stats.append({'title': '优惠券', 'show_price': '-￥' + yuan(coupon['value'])})
    if goods.get('use_code'):
        info['use_code'] = {'title': '优惠码', 'status': code is not None, 'code': code['code'] if code else '',
                            'sub_title': '已优惠￥' + yuan(code['value']) if code else '输入优惠码可享优惠'}
        if code:
            stats.append({'title': '优惠码', 'show_price': '-￥' + yuan(code['value'])})
    stages = req.params.get('is_stages', '')
    if goods.get('stages'):
        chosen = stages.isdigit() and int(stages) in goods['stages']
        info['stages'] = {'title': '分期付款', 'value': '分%s期' % stages if chosen else '不分期',
                          'action': 'stages', 'action_url': 'ordersnew/stages?goods_id=' + goods['uid']}
        if chosen:
            info['show_total_price'] = '分%s期，每期￥%s' % (stages, yuan(total // int(stages)))
    if goods.get('need_address'):
        info['extend'] = {'title': '请添加收货地址', 'action': 'address', 'action_url': 'address/list'}
        mine = [a for a in DATA['order_addresses'] if req.user and a['user_id'] == req.user['uid']]
        if mine:
            info['extend']['hint'] = mine[0]
    return info


@route('ordersnew/info')
def ordersnew_info(req):
    return order_info(req)


@route('ordersnew/ordersUpdate')
def ordersnew_orders_update(req):
    return order_info(req, req.params.get('coupon_id', ''))


@route('ordersnew/stages')
def ordersnew_stages(req):
    goods = order_goods(req.params)
    if goods is None:
        return fail('商品不存在')
    url = 'orders/info?goods_id=' + goods['uid']
    items = [{'title': '不分期', 'action_url': url + '&is_stages=0'}]
    items += [{'title': '分%d期，每期￥%s' % (n, yuan(goods['price'] // n)),
               'action_url': url + '&is_stages=%d' % n} for n in goods.get('stages', [])]
    return ok(title='选择分期', list=items)


@route('address/list', login=True)
def address_list(req):
    items = [dict(a, title='%s %s\n%s %s' % (a['addressName'], a['addressTel'], a['addressSelect'],
                                              a['addressDetail']))
             for a in DATA['order_addresses'] if a['user_id'] == req.user['uid']]
    return ok(title='选择收货地址', list=items)


@route('coupon/verifyCode')
def coupon_verify_code(req):
    if find(DATA['order_codes'], 'code', req.params.get('code')) is None:
        return fail('优惠码无效')
    return ok(msg='优惠码可用')


@route('ordersnew/create', login=True)
def ordersnew_create(req):
    goods = order_goods(req.params)
    if goods is None:
        return fail('商品不存在')
    num, amount, coupons, coupon, code, total = price_order(req.user, goods, req.params,
                                                             req.params.get('my_coupon_id', ''))
    with LOCK:
        order = {'order_id': str(len(ORDERS) + 1), 'user_id': req.user['uid'], 'goods': goods['uid'],
                 'num': num, 'coupon': coupon['uid'], 'code': code['code'] if code else '',
                 'total': total, 'status': 'paid' if total == 0 else 'unpaid'}
        for key in ('course_id', 'goods_id', 'is_stages', 'address_id', 'user_remarks'):
            order[key] = req.params.get(key, '')
        ORDERS.append(order)
    if total == 0:
        return ok(order_id=order['order_id'])
    return ok(order_id=order['order_id'], hint='订单已提交，请尽快完成支付', action='web',
              action_url='orders/pay?order_id=' + order['order_id'])


@raw('orders/pay')
def orders_pay(req):
    """Stand-in for the payment service: it shows the order and takes no payment, so nothing here
    ever marks an order paid."""
    with LOCK:
        order = find(ORDERS, 'order_id', req.params.get('order_id'))
    if order is None:
        return 404, 'text/plain', b'not found'
    return html_page(DATA['pay_page'] % {'order_id': order['order_id'], 'total': yuan(order['total']),
                                         'status': '已支付' if order['status'] == 'paid' else '未支付'})
# ---------------------------------------------------------------- search, messages, posting

POSTS = []         # comment/topic/feedback posts
UPLOADS = {}       # file_name -> bytes of upload/image


def page(items, req, size=10):
    """The items after the one whose uid is last_id (from the start without it), size at most."""
    ids = [str(i['uid']) for i in items]
    last = req.params.get('last_id', '')
    start = ids.index(last) + 1 if last in ids else 0
    return items[start:start + size]


def new_topic_uid():
    """The uid for a topic added to data.json `topics` (the caller holds LOCK)."""
    return str(max(int(t['uid']) for t in DATA['topics']) + 1)


def matches(item, req):
    return req.params.get('keyword', '').strip().lower() in item['title'].lower()


@route('config/hotWords')
def config_hot_words(req):
    hot = DATA['hot_words'].get(req.params.get('url', ''))
    if hot is None:
        return ok(list=[])
    return ok(title=hot['title'], list=[{'value': w} for w in hot['words']])


@route('material/getKeyword')
def material_get_keyword(req):
    titles = []
    for item in DATA['topics'] + DATA['materials']:
        if req.params.get('keyword') and matches(item, req) and item['title'] not in titles:
            titles.append(item['title'])
    return ok(list=[{'title': t} for t in titles[:10]])


@route('topic/list')
def topic_list(req):
    list_id = req.params.get('list_id', '1')
    with LOCK:
        items = [t for t in DATA['topics'] if t['list_id'] == list_id and matches(t, req)]
    return ok(show_search=1, post_info=dict(DATA['topic_post_info'], refer_id=list_id),
              list=page(items, req))


@route('material/list')
def material_list(req):
    barcode = req.params.get('barcode', '')
    items = [m for m in DATA['materials']
             if matches(m, req) and (not barcode or m.get('barcode') == barcode)]
    return ok(show_search=1, hint=DATA['material_hint'], list=page(items, req))


@route('topic/move')
def topic_move(req):
    target = dict(parse_qsl(urlsplit(req.params.get('url', '')).query)).get('list_id', '1')
    with LOCK:
        topic = find(DATA['topics'], 'uid', req.params.get('topic_id'))
        if topic is None:
            return fail('话题不存在')
        if req.params.get('is_copy') == '1':
            DATA['topics'].append(dict(topic, uid=new_topic_uid(), list_id=target))
            return ok(msg='复制成功')
        topic['list_id'] = target
    return ok(msg='移动成功')


@route('message/list')
def message_list(req):
    uid = req.user['uid'] if req.user else None
    if req.params.get('type') == 'send':
        if uid is None:
            return fail('请重新登录', state=2)
        items = [m for m in DATA['messages'] if m['from'] == uid]
    else:
        items = [m for m in DATA['messages'] if m['to'] in ('*', uid)]
    items.sort(key=lambda m: m['time'], reverse=True)
    return ok(list=page(items, req))


def post_endpoint(kind, msg):
    def handler(req):
        content = req.params.get('content', '').strip()
        images = req.params.get('images', '')
        if not content and not images:
            return fail('请输入内容')
        refer_id = req.params.get('refer_id', '')
        with LOCK:
            POSTS.append({'kind': kind, 'refer_id': refer_id, 'content': content, 'images': images,
                          'reply_id': req.params.get('reply_id', ''),
                          'uid': req.user['uid'] if req.user else ''})
            if kind == 'topic':
                # A posted topic is listed under the list it was posted to.
                DATA['topics'].append({'uid': new_topic_uid(),
                                       'list_id': refer_id or '1', 'title': content, 'desc': ''})
            count = len([p for p in POSTS if p['kind'] == kind and p['refer_id'] == refer_id])
        return ok(msg=msg, reply_count=count)
    return handler


route('comment/post')(post_endpoint('comment', '评论成功'))
route('topic/post')(post_endpoint('topic', '发表成功'))
route('user/feedback')(post_endpoint('feedback', '感谢您的反馈'))


@route('upload/image')
def upload_image(req):
    if 'file' not in req.files:
        return fail('没有文件')
    filename, body = req.files['file']
    name = 'upload/files/%s%s' % (secrets.token_hex(8), os.path.splitext(filename)[1])
    with LOCK:
        UPLOADS[name] = body
    return ok(file_name=name)


@raw('upload/files/', prefix=True)
def upload_files(req):
    with LOCK:
        body = UPLOADS.get(req.path)
    return (200, 'application/octet-stream', body) if body is not None else (404, 'text/plain', b'')
# ---------------------------------------------------------------- question practice

ANSWERS = {}       # user uid -> {question uid: answer}, recorded by question/submitAnswers


def _int_param(req, key):
    try:
        return int(req.params.get(key, ''))
    except ValueError:
        return -1


@route('question/list')
def question_list(req):
    qset = find(DATA['question_sets'], 'set_id', req.params.get('set_id'))
    if qset is None:
        return fail('题库不存在')
    return ok(cache_sec=qset['cache_sec'], exe_mode=qset['exe_mode'], is_err=qset['is_err'],
              question_index=_int_param(req, 'question_index'),
              partition_index=_int_param(req, 'partition_index'), list=qset['list'])


@route('question/submitAnswers', login=True)
def question_submit_answers(req):
    try:
        answers = json.loads(req.params.get('answers', ''))
    except ValueError:
        return fail('答案格式错误')
    with LOCK:
        mine = ANSWERS.setdefault(req.user['uid'], {})
        for answer in answers:
            mine[answer['uid']] = answer['answer']
        return ok(count=len(mine))


# ---------------------------------------------------------------- main

def make_server(port=8765, host='127.0.0.1'):
    httpd = ThreadingHTTPServer((host, port), Handler)
    httpd.daemon_threads = True
    return httpd


def main():
    global VERBOSE
    parser = argparse.ArgumentParser(description='Stand-in backend for the app.')
    parser.add_argument('--port', type=int, default=8765)
    parser.add_argument('--verbose', action='store_true', help='log every request')
    args = parser.parse_args()
    VERBOSE = args.verbose
    httpd = make_server(args.port)
    sys.stderr.write('stub server on http://127.0.0.1:%d/\n' % args.port)
    sys.stderr.flush()
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == '__main__':
    main()
