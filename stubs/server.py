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
#         course = find(DATA['courses'], 'course_id', req.params.get('course_id'))
#         if course is None:
#             return fail('课程不存在')
#         return ok(title=course['title'], list=course['chapters'])
#
#     @route('user/checkinInfo', login=True)   # no valid token -> state 2, req.user is set
#
# Answers are flat JSON objects; `state` 0, `msg` "" and `cache_sec` 0 are added when absent.
# @raw('prefix/', prefix=True) registers a handler whose return value is sent as JSON as it is
# (or, as a tuple (http_status, content_type, body_bytes), sent verbatim), for non-API paths.

import argparse
import json
import os
import random
import re
import secrets
import sys
import threading
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_PATH = os.path.join(HERE, 'data.json')

with open(DATA_PATH, encoding='utf-8') as _f:
    DATA = json.load(_f)

# Guards every change to DATA and to the state below (requests run on several threads).
LOCK = threading.RLock()

TOKENS = {}        # token -> uid
PHONE_CODES = {}   # phone -> last issued code, consumed by user/quickLogin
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
        name = re.search(r'(?:^|;)\s*name="?([^";]*)"?', disp)
        if not name:
            continue
        filename = re.search(r'(?:^|;)\s*filename="?([^";]*)"?', disp)
        if filename:
            files[name.group(1)] = (filename.group(1), content)
        else:
            params[name.group(1)] = content.decode('utf-8', 'replace')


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
