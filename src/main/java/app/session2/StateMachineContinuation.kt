package app.session2
